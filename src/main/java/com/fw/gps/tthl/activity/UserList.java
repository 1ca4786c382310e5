/*
 * Shows a tree of users as an indented flat list held in the shared Application.userList, with
 * Application.userMap indexing the same UserInfo objects by id. Tapping a collapsed row asks the
 * server for that user and their children. onResponse then turns the reply into rows, works out
 * each row's level from its parent's map entry, and splices the rows in where the tapped row was.
 * Tapping an expanded row removes its descendants locally. A long press loads that user's device
 * list into Application and marks the user as selected, which the adapter shows with its own icon.
 * The first load runs only when the shared list or map is missing or empty, so a tree built on an
 * earlier visit is kept.
 */
package com.fw.gps.tthl.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import api.ApiRequest;
import api.AppSettings;

import model.UserInfo;

import com.fw.gps.tthl.R;
import com.fw.gps.util.Application;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserList extends Activity implements ApiRequest.ResponseCallback, View.OnClickListener {
    private List<UserInfo> users = new ArrayList<UserInfo>();

    private UserAdapter adapter;
    private ListView listView;

    //等级列表显示图标
    private final int collapsedValue = 0;
    /**
     * These are the two values stored in UserInfo.expanded. The adapter draws the heading icon
     * only for expandedValue, and the click handler uses it to choose between collapsing and
     * loading.
     */
    private final int expandedValue = 1;


    /**
     * Refreshes the list when the long-press reply arrives. The message's what is ignored. The
     * Handler is created with the activity, so the refresh runs on that thread's looper.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message message) {
            try {
                super.handleMessage(message);
                adapter.notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }


        }
    };

    /**
     * Request code 0 is the one onResponse acts on; the server replies with the given user first,
     * followed by their children.
     */
    private void loadUserDevices(int userID) {
        ApiRequest request = new ApiRequest(this, 0, (String) getResources().getText(R.string.mapGetUser), "GetUserDevices");
        HashMap<String, Object> params = new HashMap<>();
        params.put("UserID", userID);
        request.setCallback(this);
        request.execute(params);
    }

    /**
     * Rows below position with a deeper level are its descendants; removal stops at the first row
     * at the same or a shallower level. Each remove shifts the next row into index i, so i stays
     * where it is. Example: levels 0,1,2,2,1 collapsing row 1 removes both level-2 rows.
     */
    private void removeChildren(int position) {
        int i = position + 1;
        while (i < Application.userList.size() && Application.userList.get(i).level > Application.userList.get(position).level) {
            Application.userList.remove(i);
        }
    }

    @Override
    public void onResponse(String method, int requestCode, String result) {
        try {
            JSONObject res = new JSONObject(result);
            // Rows change only for request code 0 with both state and userState equal to 0; any
            // other reply leaves the list as it was. A JSONException stops the loop part way, and
            // map entries already stored stay in the map.
            if (requestCode == 0 && res.getInt("state") == 0 && res.getInt("userState") == 0) {
                List<UserInfo> newUsers = new ArrayList<UserInfo>();
                JSONArray arr = res.getJSONArray("userList");
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject obj = arr.getJSONObject(i);
                    UserInfo user = new UserInfo();
                    // Only the first entry starts expanded, because it is the node whose children
                    // follow it in the same reply.
                    if (i == 0) {//第一个是父用户
                        user.expanded = expandedValue;
                    } else {//后面的都是子用户
                        user.expanded = collapsedValue;
                    }
                    user.userId = obj.getInt("userID");
                    user.userName = obj.getString("userName");
                    user.parentId = obj.getInt("parentID");
                    user.loginName = obj.getString("loginName");

                    //当前登录用户记为0。父用户已存在时为其层级+1，否则为1
                    if (obj.getInt("userID") == AppSettings.getInstance(this).getUserId()) {
                        user.level = 0;
                    } else if (!Application.userMap.containsKey(user.parentId)) {
                        user.level = 1;
                    } else {
                        // Example: the logged-in user is level 0, so a child whose parentID is
                        // that user gets 0 + 1 = 1, and that child's own children later get 2.
                        user.level = Application.userMap.get(user.parentId).level + 1;
                    }


                    newUsers.add(user);
                    // Storing each user inside the loop lets later entries of the same reply find
                    // the first entry as their parent when their level is computed.
                    Application.userMap.put(user.userId, user);
                    adapter.notifyDataSetChanged();

                }

                //如果列表是空的，直接添加所有用户
                if (Application.userList.size() == 0) {
                    // On the first load the reply becomes the whole list, with the logged-in user
                    // at the top.
                    Application.userList.addAll(newUsers);
                } else {//已存在，则替换父用户
                    // The tapped row is removed and the whole reply is inserted at its index, so
                    // the parent comes back expanded with its children under it. Example: list
                    // [A,B,C] with B tapped and reply [B,x,y] gives [A,B,x,y,C]. If no row has the
                    // first reply entry's id, nothing is added.
                    for (int i = 0; i < Application.userList.size(); i++) {
                        //找到父用户

                        if (Application.userList.get(i).userId == newUsers.get(0).userId) {
                            //如果是最后一个用户，则直接添加到后面即可
                            if (i == Application.userList.size() - 1) {
                                // After the remove, i equals the list size, so appending puts the
                                // reply in the same place that the other branch's addAll(i, ...)
                                // would.
                                Application.userList.remove(i);
                                Application.userList.addAll(newUsers);
                                break;
                                //不是最后一个，则插入到当前位置
                            } else {
                                Application.userList.remove(i);
                                Application.userList.addAll(i, newUsers);
                                break;
                            }
                        }
                    }

                }
                adapter.notifyDataSetChanged();


            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.titleBackButton) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        // The window feature has to be requested before setContentView installs the layout.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.user_list);


        findViewById(R.id.titleBackButton).setOnClickListener(this);


        findViewById(R.id.titleRightButton).setOnClickListener(this);
        listView = findViewById(R.id.userListView);
        adapter = new UserAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // expanded 1 is expandedValue and 0 is collapsedValue. The map entry is cleared too, so
                // both structures agree.
                if (Application.userList.get(position).expanded == expandedValue) {//已展开，则收起子用户
                    Application.userList.get(position).expanded = collapsedValue;
                    Application.userMap.get(Application.userList.get(position).userId).expanded = collapsedValue;
                    removeChildren(position);
                    adapter.notifyDataSetChanged();

                } else {
                    loadUserDevices(Application.userList.get(position).userId);
                }
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           final int position, long id) {
                // Request code 1 uses a separate listener, so the screen's onResponse never handles
                // it.
                ApiRequest request = new ApiRequest(UserList.this, 1, false, "GetDeviceList");
                HashMap<String, Object> params = new HashMap<String, Object>();
                final int userId = Application.userList.get(position).userId;
                params.put("ID", userId);
                // Page 1 with a very large page count asks for the whole device list in a single
                // reply.
                params.put("PageNo", 1);
                params.put("PageCount", 999999);
                params.put("TypeID", 0);
                params.put("IsAll", true);
                params.put("Language", Locale.getDefault().toString());
                request.setCallback(new ApiRequest.ResponseCallback() {

                    @Override
                    public void onResponse(String method, int requestCode, String result) {
                        try {
                            JSONObject res = new JSONObject(result);
                            if (res.getInt("state") == 0) {

                                ((Application) getApplication()).setDeviceList(res.getJSONArray("arr"), result);
                                // The user is captured when the press happens, so rows expanded or
                                // collapsed before the reply arrives do not change who is selected.
                                AppSettings.getInstance(UserList.this).setSelectedUserId(userId);
                                // The redraw moves the selected icon to the newly chosen user's
                                // row.
                                handler.sendEmptyMessage(0);
                            } else {
                                Toast.makeText(UserList.this, R.string.noDevices, Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
                request.execute(params);
                return true;
            }
        });


        //如果当前为空，或者注销后为空，则加载用户信息
        if (Application.userMap == null || Application.userMap.size() == 0 || Application.userList == null || Application.userList.size() == 0) {
            loadUserDevices(AppSettings.getInstance(this).getUserId());
            // On a fresh load the logged-in user starts as the selected one, so their row shows
            // the selected icon.
            AppSettings.getInstance(this).setSelectedUserId(AppSettings.getInstance(this).getUserId());
        }

    }

    /**
     * The adapter reads Application.userList directly, so every change to that list must be
     * followed by notifyDataSetChanged, or the ListView will work with stale counts.
     */
    private class UserAdapter extends BaseAdapter {
        private Context context;

        public UserAdapter(Context ctx) {
            context = ctx;
        }

        @Override
        public int getCount() {
            return Application.userList.size();
        }

        @Override
        public Object getItem(int position) {
            // This returns the position, not the UserInfo, so callers index Application.userList
            // themselves.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // A recycled row reuses the views cached in its tag, so only new rows pay for
            // inflation and findViewById.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.user_list_item, parent, false);
                holder.expandIcon = convertView.findViewById(R.id.expandIcon);
                holder.currentIcon = convertView.findViewById(R.id.currentIcon);
                holder.nameText = convertView.findViewById(R.id.nameText);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The indent is level times 50 pixels of left padding. Example: a level-2 row is
            // shifted by 100 px, and the logged-in user at level 0 has none.
            holder.expandIcon.setPadding(Application.userList.get(position).level * 50, holder.expandIcon.getPaddingTop(), holder.expandIcon.getPaddingRight(), holder.expandIcon.getPaddingBottom());
            if (Application.userList.get(position).expanded == expandedValue) {
                holder.expandIcon.setImageResource(R.drawable.heading);
            } else {
                holder.expandIcon.setImageResource(R.drawable.blank);
            }
            // The selected id is read from the settings on every bind, so one refresh is enough to
            // move the mark.
            if (Application.userList.get(position).userId == AppSettings.getInstance(UserList.this).getSelectedUserId()) {
                holder.currentIcon.setImageResource(R.drawable.selected);
            } else {
                holder.currentIcon.setImageResource(R.drawable.unselected);
            }
            holder.nameText.setText(Application.userList.get(position).userName);
            return convertView;
        }
    }

    /**
     * Caches a row's three views and is stored as the row view's tag.
     */
    class ViewHolder {
        ImageView expandIcon, currentIcon;
        TextView nameText;
    }
}
