package api;

import android.content.Context;

public class DrawableResolver
{
  /**
   * Resolves a drawable by its lowercased name, falling back to a fixed default when the name is
   * null, empty or unknown.
   */
  public int getDrawableId(Context paramContext, String paramString)
  {
    int i = 0;
    if ((paramString != null) && (paramString.length() > 0))
      i = paramContext.getResources().getIdentifier(paramString.toLowerCase(), "drawable", paramContext.getPackageName());
    if (i == 0)
      i = 2131100143;
    return i;
  }
}
