/*
 * Resolves a name, lowercased, to a drawable id in the app package, falling back to one fixed icon
 * when the name is null, empty or not found.
 */
package api;

import android.content.Context;

import com.fw.gps.tthl.R;

public class DrawableResolver
{
  public int getDrawableId(Context context, String name)
  {
    int id = 0;
    if ((name != null) && (name.length() > 0))
      id = context.getResources().getIdentifier(name.toLowerCase(), "drawable", context.getPackageName());
    if (id == 0)
      id = R.drawable.scjg_icon;
    return id;
  }
}
