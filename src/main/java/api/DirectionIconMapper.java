/*
 * Converts an integer heading in degrees into Android resource ids by splitting the circle into
 * eight 45-degree sectors centred on north, north-east, east and so on round to north-west. One
 * method returns a string resource for the sector. The other returns a mipmap image chosen first
 * by a kind code, then by a state code, then by the same sectors. Both methods are static and keep
 * no state, so they can be called in any order.
 */
package api;

import com.fw.gps.tthl.R;

public class DirectionIconMapper
{
  // Maps a heading in degrees to one of eight compass icons.
  public static int getCompassIcon(int heading)
  {
    // Each sector's upper bound is inclusive and its lower bound exclusive, but because the
    // heading is an int no value ever lands on a .5 bound, so 22 gives north and 23 gives
    // north-east.
    if ((heading >= 0) && (heading <= 22.5D)) {
      return R.string.direction_north;
    }
    double d = heading;
    // Headings above 337.5 wrap back to north, so 338 through 359 are north, and so is any value
    // of 360 or more, since no upper limit is checked.
    if (d > 337.5D) {
      return R.string.direction_north;
    }
    // Only headings from 23 to 67 reach this branch, because lower values already returned north
    // above.
    if ((d > 22.5D) && (d <= 67.5D)) {
      return R.string.direction_east_north;
    }
    if ((d > 67.5D) && (d <= 112.5D)) {
      return R.string.direction_east;
    }
    if ((d > 112.5D) && (d <= 157.5D)) {
      return R.string.direction_east_south;
    }
    if ((d > 157.5D) && (d <= 202.5D)) {
      return R.string.direction_south;
    }
    if ((d > 202.5D) && (d <= 247.5D)) {
      return R.string.direction_west_south;
    }
    if ((d > 247.5D) & (d <= 292.5D)) {
      return R.string.direction_west;
    }
    // Reached by headings from 293 to 337, the north-west sector, and also by any negative
    // heading: it fails the first check and every later range, so -10 returns the north-west
    // string.
    return R.string.direction_west_north;
  }

  // Picks the icon for the given kind, heading in degrees and state,
  // one of eight directions per kind and state.
  public static int getTypedDirectionIcon(int kind, int heading, int state)
  {
    // The north case is computed once up front because every kind and state branch below tests it
    // first; it covers 0 to 22 and anything above 337.
    double d = heading;
    boolean north = ((heading >= 0) && (d <= 22.5D)) || (d > 337.5D);
    // Kind codes 2, 3, 4 and 5 each select their own image family; any other code, including 0, 1
    // or a negative value, falls through to the vehicle family at the end of the method.
    if (kind == 2)
    {
      // In every kind, state codes 0, 3 and 4 share the grey images, state 1 picks green and every
      // other state picks blue; for example kind 2, state 4 and heading 100 returns the grey east
      // motorcycle, since 100 lies in (67.5, 112.5].
      if ((state == 3) || (state == 0) || (state == 4))
      {
        if (north)
          return R.mipmap.motorcycle_grey_north;
        if ((d > 22.5D) && (d <= 67.5D))
          return R.mipmap.motorcycle_grey_north_east;
        if ((d > 67.5D) && (d <= 112.5D))
          return R.mipmap.motorcycle_grey_east;
        if ((d > 112.5D) && (d <= 157.5D))
          return R.mipmap.motorcycle_grey_south_east;
        if ((d > 157.5D) && (d <= 202.5D))
          return R.mipmap.motorcycle_grey_south;
        if ((d > 202.5D) && (d <= 247.5D))
          return R.mipmap.motorcycle_grey_south_west;
        // The final ternary splits the last two sectors: 248 to 292 gives west, and whatever is
        // left, 293 to 337 or a negative heading, gives north-west.
        return (d > 247.5D) & (d <= 292.5D) ? R.mipmap.motorcycle_grey_west : R.mipmap.motorcycle_grey_north_west;
      }
      if (state == 1)
      {
        if (north)
          return R.mipmap.motorcycle_green_north;
        if ((d > 22.5D) && (d <= 67.5D))
          return R.mipmap.motorcycle_green_north_east;
        if ((d > 67.5D) && (d <= 112.5D))
          return R.mipmap.motorcycle_green_east;
        if ((d > 112.5D) && (d <= 157.5D))
          return R.mipmap.motorcycle_green_south_east;
        if ((d > 157.5D) && (d <= 202.5D))
          return R.mipmap.motorcycle_green_south;
        if ((d > 202.5D) && (d <= 247.5D))
          return R.mipmap.motorcycle_green_south_west;
        return (d > 247.5D) & (d <= 292.5D) ? R.mipmap.motorcycle_green_west : R.mipmap.motorcycle_green_north_west;
      }
      // Any state other than 0, 1, 3 or 4 reaches this blue set, so an unknown state still gets an
      // image.
      if (north)
        return R.mipmap.motorcycle_blue_north;
      if ((d > 22.5D) && (d <= 67.5D))
        return R.mipmap.motorcycle_blue_north_east;
      if ((d > 67.5D) && (d <= 112.5D))
        return R.mipmap.motorcycle_blue_east;
      if ((d > 112.5D) && (d <= 157.5D))
        return R.mipmap.motorcycle_blue_south_east;
      if ((d > 157.5D) && (d <= 202.5D))
        return R.mipmap.motorcycle_blue_south;
      if ((d > 202.5D) && (d <= 247.5D))
        return R.mipmap.motorcycle_blue_south_west;
      return (d > 247.5D) & (d <= 292.5D) ? R.mipmap.motorcycle_blue_west : R.mipmap.motorcycle_blue_north_west;
    }
    // Kind 3 repeats the same state split and sector layout as kind 2; only the resource names
    // differ.
    if (kind == 3)
    {
      if ((state == 3) || (state == 0) || (state == 4))
      {
        if (north)
          return R.mipmap.pet_grey_north;
        if ((d > 22.5D) && (d <= 67.5D))
          return R.mipmap.pet_grey_north_east;
        if ((d > 67.5D) && (d <= 112.5D))
          return R.mipmap.pet_grey_east;
        if ((d > 112.5D) && (d <= 157.5D))
          return R.mipmap.pet_grey_south_east;
        if ((d > 157.5D) && (d <= 202.5D))
          return R.mipmap.pet_grey_south;
        if ((d > 202.5D) && (d <= 247.5D))
          return R.mipmap.pet_grey_south_west;
        return (d > 247.5D) & (d <= 292.5D) ? R.mipmap.pet_grey_west : R.mipmap.pet_grey_north_west;
      }
      if (state == 1)
      {
        if (north)
          return R.mipmap.pet_green_north;
        if ((d > 22.5D) && (d <= 67.5D))
          return R.mipmap.pet_green_north_east;
        if ((d > 67.5D) && (d <= 112.5D))
          return R.mipmap.pet_green_east;
        if ((d > 112.5D) && (d <= 157.5D))
          return R.mipmap.pet_green_south_east;
        if ((d > 157.5D) && (d <= 202.5D))
          return R.mipmap.pet_green_south;
        if ((d > 202.5D) && (d <= 247.5D))
          return R.mipmap.pet_green_south_west;
        return (d > 247.5D) & (d <= 292.5D) ? R.mipmap.pet_green_west : R.mipmap.pet_green_north_west;
      }
      if (north)
        return R.mipmap.pet_blue_north;
      if ((d > 22.5D) && (d <= 67.5D))
        return R.mipmap.pet_blue_north_east;
      if ((d > 67.5D) && (d <= 112.5D))
        return R.mipmap.pet_blue_east;
      if ((d > 112.5D) && (d <= 157.5D))
        return R.mipmap.pet_blue_south_east;
      if ((d > 157.5D) && (d <= 202.5D))
        return R.mipmap.pet_blue_south;
      if ((d > 202.5D) && (d <= 247.5D))
        return R.mipmap.pet_blue_south_west;
      return (d > 247.5D) & (d <= 292.5D) ? R.mipmap.pet_blue_west : R.mipmap.pet_blue_north_west;
    }
    // Kind 4 uses the same layout with its own images.
    if (kind == 4)
    {
      if ((state == 3) || (state == 0) || (state == 4))
      {
        if (north)
          return R.mipmap.package_grey_north;
        if ((d > 22.5D) && (d <= 67.5D))
          return R.mipmap.package_grey_north_east;
        if ((d > 67.5D) && (d <= 112.5D))
          return R.mipmap.package_grey_east;
        if ((d > 112.5D) && (d <= 157.5D))
          return R.mipmap.package_grey_south_east;
        if ((d > 157.5D) && (d <= 202.5D))
          return R.mipmap.package_grey_south;
        if ((d > 202.5D) && (d <= 247.5D))
          return R.mipmap.package_grey_south_west;
        return (d > 247.5D) & (d <= 292.5D) ? R.mipmap.package_grey_west : R.mipmap.package_grey_north_west;
      }
      if (state == 1)
      {
        if (north)
          return R.mipmap.package_green_north;
        if ((d > 22.5D) && (d <= 67.5D))
          return R.mipmap.package_green_north_east;
        if ((d > 67.5D) && (d <= 112.5D))
          return R.mipmap.package_green_east;
        if ((d > 112.5D) && (d <= 157.5D))
          return R.mipmap.package_green_south_east;
        if ((d > 157.5D) && (d <= 202.5D))
          return R.mipmap.package_green_south;
        if ((d > 202.5D) && (d <= 247.5D))
          return R.mipmap.package_green_south_west;
        return (d > 247.5D) & (d <= 292.5D) ? R.mipmap.package_green_west : R.mipmap.package_green_north_west;
      }
      if (north)
        return R.mipmap.package_blue_north;
      if ((d > 22.5D) && (d <= 67.5D))
        return R.mipmap.package_blue_north_east;
      if ((d > 67.5D) && (d <= 112.5D))
        return R.mipmap.package_blue_east;
      if ((d > 112.5D) && (d <= 157.5D))
        return R.mipmap.package_blue_south_east;
      if ((d > 157.5D) && (d <= 202.5D))
        return R.mipmap.package_blue_south;
      if ((d > 202.5D) && (d <= 247.5D))
        return R.mipmap.package_blue_south_west;
      return (d > 247.5D) & (d <= 292.5D) ? R.mipmap.package_blue_west : R.mipmap.package_blue_north_west;
    }
    // Kind 5 uses the same layout with its own images.
    if (kind == 5)
    {
      if ((state == 3) || (state == 0) || (state == 4))
      {
        if (north)
          return R.mipmap.key_grey_north;
        if ((d > 22.5D) && (d <= 67.5D))
          return R.mipmap.key_grey_north_east;
        if ((d > 67.5D) && (d <= 112.5D))
          return R.mipmap.key_grey_east;
        if ((d > 112.5D) && (d <= 157.5D))
          return R.mipmap.key_grey_south_east;
        if ((d > 157.5D) && (d <= 202.5D))
          return R.mipmap.key_grey_south;
        if ((d > 202.5D) && (d <= 247.5D))
          return R.mipmap.key_grey_south_west;
        return (d > 247.5D) & (d <= 292.5D) ? R.mipmap.key_grey_west : R.mipmap.key_grey_north_west;
      }
      if (state == 1)
      {
        if (north)
          return R.mipmap.key_green_north;
        if ((d > 22.5D) && (d <= 67.5D))
          return R.mipmap.key_green_north_east;
        if ((d > 67.5D) && (d <= 112.5D))
          return R.mipmap.key_green_east;
        if ((d > 112.5D) && (d <= 157.5D))
          return R.mipmap.key_green_south_east;
        if ((d > 157.5D) && (d <= 202.5D))
          return R.mipmap.key_green_south;
        if ((d > 202.5D) && (d <= 247.5D))
          return R.mipmap.key_green_south_west;
        return (d > 247.5D) & (d <= 292.5D) ? R.mipmap.key_green_west : R.mipmap.key_green_north_west;
      }
      if (north)
        return R.mipmap.key_blue_north;
      if ((d > 22.5D) && (d <= 67.5D))
        return R.mipmap.key_blue_north_east;
      if ((d > 67.5D) && (d <= 112.5D))
        return R.mipmap.key_blue_east;
      if ((d > 112.5D) && (d <= 157.5D))
        return R.mipmap.key_blue_south_east;
      if ((d > 157.5D) && (d <= 202.5D))
        return R.mipmap.key_blue_south;
      if ((d > 202.5D) && (d <= 247.5D))
        return R.mipmap.key_blue_south_west;
      return (d > 247.5D) & (d <= 292.5D) ? R.mipmap.key_blue_west : R.mipmap.key_blue_north_west;
    }
    // Every kind not matched above lands here with the vehicle images and the same state split;
    // for instance kind 9, state 1 and heading 400 returns the green north vehicle, because the
    // wrap check treats 400 as north.
    if ((state == 3) || (state == 0) || (state == 4))
    {
      if (north)
        return R.mipmap.vehicle_grey_north;
      if ((d > 22.5D) && (d <= 67.5D))
        return R.mipmap.vehicle_grey_north_east;
      if ((d > 67.5D) && (d <= 112.5D))
        return R.mipmap.vehicle_grey_east;
      if ((d > 112.5D) && (d <= 157.5D))
        return R.mipmap.vehicle_grey_south_east;
      if ((d > 157.5D) && (d <= 202.5D))
        return R.mipmap.vehicle_grey_south;
      if ((d > 202.5D) && (d <= 247.5D))
        return R.mipmap.vehicle_grey_south_west;
      return (d > 247.5D) & (d <= 292.5D) ? R.mipmap.vehicle_grey_west : R.mipmap.vehicle_grey_north_west;
    }
    if (state == 1)
    {
      if (north)
        return R.mipmap.vehicle_green_north;
      if ((d > 22.5D) && (d <= 67.5D))
        return R.mipmap.vehicle_green_north_east;
      if ((d > 67.5D) && (d <= 112.5D))
        return R.mipmap.vehicle_green_east;
      if ((d > 112.5D) && (d <= 157.5D))
        return R.mipmap.vehicle_green_south_east;
      if ((d > 157.5D) && (d <= 202.5D))
        return R.mipmap.vehicle_green_south;
      if ((d > 202.5D) && (d <= 247.5D))
        return R.mipmap.vehicle_green_south_west;
      return (d > 247.5D) & (d <= 292.5D) ? R.mipmap.vehicle_green_west : R.mipmap.vehicle_green_north_west;
    }
    // Blue vehicle images, for kinds outside 2 to 5 with a state outside 0, 1, 3 and 4.
    if (north)
      return R.mipmap.vehicle_blue_north;
    if ((d > 22.5D) && (d <= 67.5D))
      return R.mipmap.vehicle_blue_north_east;
    if ((d > 67.5D) && (d <= 112.5D))
      return R.mipmap.vehicle_blue_east;
    if ((d > 112.5D) && (d <= 157.5D))
      return R.mipmap.vehicle_blue_south_east;
    if ((d > 157.5D) && (d <= 202.5D))
      return R.mipmap.vehicle_blue_south;
    if ((d > 202.5D) && (d <= 247.5D))
      return R.mipmap.vehicle_blue_south_west;
    return (d > 247.5D) & (d <= 292.5D) ? R.mipmap.vehicle_blue_west : R.mipmap.vehicle_blue_north_west;
  }
}
