package api;

public class DirectionIconMapper
{
  // Maps a heading in degrees to one of eight compass icons.
  public static int getCompassIcon(int heading)
  {
    // Headings from 0 to 22.5 and above 337.5 share the north icon; the int is compared against
    // half-degree bounds, so 22 falls in north and 23 in the next sector.
    if ((heading >= 0) && (heading <= 22.5D)) {
      return 2131493018;
    }
    // Each sector spans 45 degrees centred on a compass point, with the upper bound inclusive:
    // 67.5 closes the second sector, so 67 maps there and 68 maps to the third.
    double d = heading;
    if (d > 337.5D) {
      return 2131493018;
    }
    if ((d > 22.5D) && (d <= 67.5D)) {
      return 2131493016;
    }
    if ((d > 67.5D) && (d <= 112.5D)) {
      return 2131493015;
    }
    if ((d > 112.5D) && (d <= 157.5D)) {
      return 2131493017;
    }
    if ((d > 157.5D) && (d <= 202.5D)) {
      return 2131493019;
    }
    if ((d > 202.5D) && (d <= 247.5D)) {
      return 2131493022;
    }
    // The non-short-circuit & gives the same result here, because both operands are plain
    // comparisons.
    if ((d > 247.5D) & (d <= 292.5D)) {
      return 2131493020;
    }
    // The fallthrough covers 292.5 to 337.5, and also any negative heading, since negatives fail
    // the north test and every later range.
    return 2131493021;
  }

  // Picks the icon for the given kind, heading in degrees and state,
  // one of eight directions per kind and state.
  public static int getTypedDirectionIcon(int kind, int heading, int state)
  {
    // The branches are ordered kind first, then state, then heading, and each kind repeats the
    // same eight-way sector split used by getCompassIcon.
    double d = heading;
    // North wraps around zero, so it is computed once: 0 to 22.5 inclusive or above 337.5. A
    // negative heading is never north.
    boolean north = ((heading >= 0) && (d <= 22.5D)) || (d > 337.5D);
    // Each kind returns from inside its own block, so later kind tests run only when earlier ones
    // do not match.
    if (kind == 2)
    {
      // States 3, 0 and 4 share one icon set; state 1 has its own; every other state falls through
      // to a third set.
      if ((state == 3) || (state == 0) || (state == 4))
      {
        if (north)
          return 2131361857;
        if ((d > 22.5D) && (d <= 67.5D))
          return 2131361858;
        if ((d > 67.5D) && (d <= 112.5D))
          return 2131361856;
        if ((d > 112.5D) && (d <= 157.5D))
          return 2131361861;
        if ((d > 157.5D) && (d <= 202.5D))
          return 2131361860;
        if ((d > 202.5D) && (d <= 247.5D))
          return 2131361862;
        // Headings above 292.5, and negative ones, reach the last value of the ternary.
        return (d > 247.5D) & (d <= 292.5D) ? 2131361863 : 2131361859;
      }
      if (state == 1)
      {
        if (north)
          return 2131361865;
        if ((d > 22.5D) && (d <= 67.5D))
          return 2131361866;
        if ((d > 67.5D) && (d <= 112.5D))
          return 2131361864;
        if ((d > 112.5D) && (d <= 157.5D))
          return 2131361869;
        if ((d > 157.5D) && (d <= 202.5D))
          return 2131361868;
        if ((d > 202.5D) && (d <= 247.5D))
          return 2131361870;
        return (d > 247.5D) & (d <= 292.5D) ? 2131361871 : 2131361867;
      }
      if (north)
        return 2131361849;
      if ((d > 22.5D) && (d <= 67.5D))
        return 2131361850;
      if ((d > 67.5D) && (d <= 112.5D))
        return 2131361848;
      if ((d > 112.5D) && (d <= 157.5D))
        return 2131361853;
      if ((d > 157.5D) && (d <= 202.5D))
        return 2131361852;
      if ((d > 202.5D) && (d <= 247.5D))
        return 2131361854;
      return (d > 247.5D) & (d <= 292.5D) ? 2131361855 : 2131361851;
    }
    if (kind == 3)
    {
      if ((state == 3) || (state == 0) || (state == 4))
      {
        if (north)
          return 2131361833;
        if ((d > 22.5D) && (d <= 67.5D))
          return 2131361834;
        if ((d > 67.5D) && (d <= 112.5D))
          return 2131361832;
        if ((d > 112.5D) && (d <= 157.5D))
          return 2131361837;
        if ((d > 157.5D) && (d <= 202.5D))
          return 2131361836;
        if ((d > 202.5D) && (d <= 247.5D))
          return 2131361838;
        return (d > 247.5D) & (d <= 292.5D) ? 2131361839 : 2131361835;
      }
      if (state == 1)
      {
        if (north)
          return 2131361841;
        if ((d > 22.5D) && (d <= 67.5D))
          return 2131361842;
        if ((d > 67.5D) && (d <= 112.5D))
          return 2131361840;
        if ((d > 112.5D) && (d <= 157.5D))
          return 2131361845;
        if ((d > 157.5D) && (d <= 202.5D))
          return 2131361844;
        if ((d > 202.5D) && (d <= 247.5D))
          return 2131361846;
        return (d > 247.5D) & (d <= 292.5D) ? 2131361847 : 2131361843;
      }
      if (north)
        return 2131361825;
      if ((d > 22.5D) && (d <= 67.5D))
        return 2131361826;
      if ((d > 67.5D) && (d <= 112.5D))
        return 2131361824;
      if ((d > 112.5D) && (d <= 157.5D))
        return 2131361829;
      if ((d > 157.5D) && (d <= 202.5D))
        return 2131361828;
      if ((d > 202.5D) && (d <= 247.5D))
        return 2131361830;
      return (d > 247.5D) & (d <= 292.5D) ? 2131361831 : 2131361827;
    }
    if (kind == 4)
    {
      if ((state == 3) || (state == 0) || (state == 4))
      {
        if (north)
          return 2131361809;
        if ((d > 22.5D) && (d <= 67.5D))
          return 2131361810;
        if ((d > 67.5D) && (d <= 112.5D))
          return 2131361808;
        if ((d > 112.5D) && (d <= 157.5D))
          return 2131361813;
        if ((d > 157.5D) && (d <= 202.5D))
          return 2131361812;
        if ((d > 202.5D) && (d <= 247.5D))
          return 2131361814;
        return (d > 247.5D) & (d <= 292.5D) ? 2131361815 : 2131361811;
      }
      if (state == 1)
      {
        if (north)
          return 2131361817;
        if ((d > 22.5D) && (d <= 67.5D))
          return 2131361818;
        if ((d > 67.5D) && (d <= 112.5D))
          return 2131361816;
        if ((d > 112.5D) && (d <= 157.5D))
          return 2131361821;
        if ((d > 157.5D) && (d <= 202.5D))
          return 2131361820;
        if ((d > 202.5D) && (d <= 247.5D))
          return 2131361822;
        return (d > 247.5D) & (d <= 292.5D) ? 2131361823 : 2131361819;
      }
      if (north)
        return 2131361801;
      if ((d > 22.5D) && (d <= 67.5D))
        return 2131361802;
      if ((d > 67.5D) && (d <= 112.5D))
        return 2131361800;
      if ((d > 112.5D) && (d <= 157.5D))
        return 2131361805;
      if ((d > 157.5D) && (d <= 202.5D))
        return 2131361804;
      if ((d > 202.5D) && (d <= 247.5D))
        return 2131361806;
      return (d > 247.5D) & (d <= 292.5D) ? 2131361807 : 2131361803;
    }
    if (kind == 5)
    {
      if ((state == 3) || (state == 0) || (state == 4))
      {
        if (north)
          return 2131361897;
        if ((d > 22.5D) && (d <= 67.5D))
          return 2131361898;
        if ((d > 67.5D) && (d <= 112.5D))
          return 2131361896;
        if ((d > 112.5D) && (d <= 157.5D))
          return 2131361901;
        if ((d > 157.5D) && (d <= 202.5D))
          return 2131361900;
        if ((d > 202.5D) && (d <= 247.5D))
          return 2131361902;
        return (d > 247.5D) & (d <= 292.5D) ? 2131361903 : 2131361899;
      }
      if (state == 1)
      {
        if (north)
          return 2131361905;
        if ((d > 22.5D) && (d <= 67.5D))
          return 2131361906;
        if ((d > 67.5D) && (d <= 112.5D))
          return 2131361904;
        if ((d > 112.5D) && (d <= 157.5D))
          return 2131361909;
        if ((d > 157.5D) && (d <= 202.5D))
          return 2131361908;
        if ((d > 202.5D) && (d <= 247.5D))
          return 2131361910;
        return (d > 247.5D) & (d <= 292.5D) ? 2131361911 : 2131361907;
      }
      if (north)
        return 2131361889;
      if ((d > 22.5D) && (d <= 67.5D))
        return 2131361890;
      if ((d > 67.5D) && (d <= 112.5D))
        return 2131361888;
      if ((d > 112.5D) && (d <= 157.5D))
        return 2131361893;
      if ((d > 157.5D) && (d <= 202.5D))
        return 2131361892;
      if ((d > 202.5D) && (d <= 247.5D))
        return 2131361894;
      return (d > 247.5D) & (d <= 292.5D) ? 2131361895 : 2131361891;
    }
    // Any kind other than 2, 3, 4 or 5 lands in this shared block, including unexpected values.
    if ((state == 3) || (state == 0) || (state == 4))
    {
      if (north)
        return 2131361881;
      if ((d > 22.5D) && (d <= 67.5D))
        return 2131361882;
      if ((d > 67.5D) && (d <= 112.5D))
        return 2131361880;
      if ((d > 112.5D) && (d <= 157.5D))
        return 2131361885;
      if ((d > 157.5D) && (d <= 202.5D))
        return 2131361884;
      if ((d > 202.5D) && (d <= 247.5D))
        return 2131361886;
      return (d > 247.5D) & (d <= 292.5D) ? 2131361887 : 2131361883;
    }
    if (state == 1)
    {
      if (north)
        return 2131361914;
      if ((d > 22.5D) && (d <= 67.5D))
        return 2131361915;
      if ((d > 67.5D) && (d <= 112.5D))
        return 2131361913;
      if ((d > 112.5D) && (d <= 157.5D))
        return 2131361918;
      if ((d > 157.5D) && (d <= 202.5D))
        return 2131361917;
      if ((d > 202.5D) && (d <= 247.5D))
        return 2131361919;
      return (d > 247.5D) & (d <= 292.5D) ? 2131361920 : 2131361916;
    }
    if (north)
      return 2131361873;
    if ((d > 22.5D) && (d <= 67.5D))
      return 2131361874;
    if ((d > 67.5D) && (d <= 112.5D))
      return 2131361872;
    if ((d > 112.5D) && (d <= 157.5D))
      return 2131361877;
    if ((d > 157.5D) && (d <= 202.5D))
      return 2131361876;
    if ((d > 202.5D) && (d <= 247.5D))
      return 2131361878;
    return (d > 247.5D) & (d <= 292.5D) ? 2131361879 : 2131361875;
  }
}
