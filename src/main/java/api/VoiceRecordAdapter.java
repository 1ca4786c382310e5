/*
 * Backs a list of voice messages, drawing each as a chat bubble and playing it when tapped. A tap
 * sends a read-state request, starts a timer that animates the bubble icon, and downloads the
 * audio on a background thread. The download result is posted to a handler that plays the file
 * through one shared MediaPlayer. When a clip finishes, the completion listener clicks the next
 * row's bubble, so clips play in sequence. In edit mode, checkbox choices collect in a map by item
 * id for bulk removal.
 */
package api;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fw.gps.tthl.R;
import com.fw.gps.util.Application;

import model.VoiceItem;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class VoiceRecordAdapter extends BaseAdapter
{
  private static final String TAG = VoiceRecordAdapter.class.getSimpleName();
  /**
   * Checked items keyed by item id, so checking the same item twice keeps one entry; it is cleared
   * whenever edit mode changes or the selection is removed.
   */
  HashMap<String, VoiceItem> selectedItems = new HashMap<String, VoiceItem>();
  private Context context;
  private boolean editMode;
  Timer animationTimer = null;
  /**
   * Advanced modulo 3, so from its initial 1 it cycles 2, 0, 1 and repeats; it is not reset
   * between animations.
   */
  int animationFrame = 1;
  PlayIconHandler iconHandler = null;
  private MediaPlayer mediaPlayer;
  private int playingPosition;
  TimerTask animationTask = null;
  private LayoutInflater inflater;
  private List<VoiceItem> list;
  /**
   * Path of the clip the player holds, or empty when none is loaded; playRecord compares against
   * it to tell a repeat tap from a new clip.
   */
  String currentPath = "";
  /**
   * Receives download results, with msg.what holding the item id on success or -1 on failure.
   * Built with the no-argument constructor, it runs on the looper of the thread that created the
   * adapter, so playback starts there and not on the download thread.
   */
  private Handler messageHandler = new Handler()
  {
    @Override
    public void handleMessage(Message msg)
    {
      int id = msg.what;
      if (id != -1)
        VoiceRecordAdapter.this.playRecord(Application.getInstance().getExternalFilesDir("files").getPath() + "/TestRecord/" + id + ".amr");
      else
        VoiceRecordAdapter.this.cancelAnimation();
    }
  };

  public VoiceRecordAdapter(Context context, List<VoiceItem> list)
  {
    this.mediaPlayer = new MediaPlayer();
    this.context = context;
    this.list = list;
    this.inflater = LayoutInflater.from(context);
  }

  private void playNext()
  {
    // Clicks the holder getView set for the item; a row never shown gets one from getView here.
    int next = 1 + this.playingPosition;
    // Past the last row the chain stops and the player stays idle.
    if (next < this.list.size())
    {
      this.playingPosition = next;
      if (this.list.get(next).viewHolder == null)
        getView(next, null, null);
      ((ViewHolder)this.list.get(next).viewHolder).container.performClick();
    }
  }

  private void playRecord(String path)
  {
    try
    {
      // A second tap on the clip that is playing stops it and clears the path, so a third tap
      // plays it again; a tap on that path while the player is idle does nothing.
      if (this.currentPath.equals(path))
      {
        if (this.mediaPlayer.isPlaying())
        {
          this.mediaPlayer.stop();
          this.currentPath = "";
        }
        return;
      }
      if (this.mediaPlayer.isPlaying())
        this.mediaPlayer.stop();
      // reset returns the player to its idle state, the only state in which setDataSource is
      // accepted.
      this.mediaPlayer.reset();
      this.currentPath = "";
      this.mediaPlayer.setDataSource(path);
      this.mediaPlayer.prepare();
      this.mediaPlayer.start();
      // Installed on every play; when a clip ends it clears the path and clicks the next row,
      // which downloads and plays that clip in turn.
      this.mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
      {
        @Override
        public void onCompletion(MediaPlayer mp)
        {
          VoiceRecordAdapter.this.currentPath = "";
          VoiceRecordAdapter.this.playNext();
        }
      });
      // currentPath is set only after start succeeds, so a failed prepare leaves it empty.
      this.currentPath = path;
      return;
    }
    catch (Exception e)
    {
      // Any exception while loading or starting the clip stops the icon animation.
      e.printStackTrace();
      cancelAnimation();
    }
  }

  private void startIconAnimation(ImageView icon, boolean incoming)
  {
    // Only one animation runs at a time: the previous timer is cancelled, and the previous handler
    // gets code 3 so its icon returns to the resting frame.
    cancelAnimation();
    this.animationTimer = new Timer();
    if (this.iconHandler != null)
    {
      Message message = new Message();
      message.what = 3;
      this.iconHandler.sendMessage(message);
    }
    this.iconHandler = new PlayIconHandler(icon, incoming);
    // Runs on the timer's thread every 500 ms and only posts frame codes; the handler, built just
    // above on the caller's thread, changes the image.
    this.animationTask = new TimerTask()
    {
      public boolean wasPlaying = false;

      @Override
      public void run()
      {
        if (VoiceRecordAdapter.this.mediaPlayer.isPlaying())
        {
          this.wasPlaying = true;
          VoiceRecordAdapter.this.animationFrame = (VoiceRecordAdapter.this.animationFrame + 1) % 3;
          Message message = new Message();
          message.what = VoiceRecordAdapter.this.animationFrame;
          VoiceRecordAdapter.this.iconHandler.sendMessage(message);
          return;
        }
        Message message = new Message();
        message.what = 3;
        VoiceRecordAdapter.this.iconHandler.sendMessage(message);
        // While the file is still downloading the player is not yet playing, so the task keeps
        // ticking; only once playback has been seen does a stop end the timer.
        if (this.wasPlaying)
          VoiceRecordAdapter.this.cancelAnimation();
      }
    };
    this.animationTimer.schedule(this.animationTask, 0L, 500L);
  }

  /**
   * Cancels both timer and task and clears the fields, and with nothing scheduled it does nothing;
   * it does not reset the icon, so the last frame shown stays.
   */
  private void cancelAnimation()
  {
    if (this.animationTimer != null)
    {
      this.animationTimer.cancel();
      this.animationTimer = null;
    }
    if (this.animationTask != null)
    {
      this.animationTask.cancel();
      this.animationTask = null;
    }
  }

  /**
   * Removes each selected item from the list by equals, then clears the selection and leaves edit
   * mode.
   */
  public void removeSelected()
  {
    Iterator<Map.Entry<String, VoiceItem>> iterator = this.selectedItems.entrySet().iterator();
    while (iterator.hasNext())
      this.list.remove(iterator.next().getValue());
    this.selectedItems.clear();
    this.editMode = false;
    notifyDataSetChanged();
  }

  @Override
  public int getCount()
  {
    return this.list.size();
  }

  @Override
  public Object getItem(int position)
  {
    return this.list.get(position);
  }

  @Override
  public long getItemId(int position)
  {
    // The position doubles as the id, so ids shift when rows are removed.
    return position;
  }

  @Override
  public int getItemViewType(int position)
  {
    // Items not incoming use view type 1 and incoming ones type 0, which matches the two layouts in
    // getView.
    return !this.list.get(position).isIncoming() ? 1 : 0;
  }

  @Override
  public int getViewTypeCount()
  {
    return 2;
  }

  @Override
  public View getView(final int position, View convertView, ViewGroup parent)
  {
    // A new row is inflated on every call and convertView is never reused, so the holder stored on
    // the item always points at the latest view built for it, which playNext relies on.
    final VoiceItem item = this.list.get(position);
    boolean incoming = item.isIncoming();
    final ViewHolder holder = new ViewHolder();
    item.viewHolder = holder;
    View view;
    if (!incoming)
      view = this.inflater.inflate(R.layout.voice_row_device, null);
    else
      view = this.inflater.inflate(R.layout.voice_row_app, null);
    holder.title = view.findViewById(R.id.voice_time);
    holder.iconView = view.findViewById(R.id.voice_icon);
    holder.container = view.findViewById(R.id.voice_bubble);
    holder.duration = view.findViewById(R.id.voice_length);
    holder.checkBox = view.findViewById(R.id.voice_check);
    holder.incoming = incoming;
    if (this.editMode)
      holder.checkBox.setVisibility(View.VISIBLE);
    else
      holder.checkBox.setVisibility(View.GONE);
    // An unselected item's checkbox keeps the layout's default state; the change listener is
    // attached only later, so this setChecked does not fire it.
    if (this.selectedItems.containsKey(item.getId()))
      holder.checkBox.setChecked(true);
    holder.arrow = view.findViewById(R.id.voice_unread);
    holder.title.setText(item.getCreateTime());
    if (!incoming)
      holder.iconView.setImageResource(R.drawable.chatto_voice_playing_f33);
    else
      holder.iconView.setImageResource(R.drawable.chatto_voice_playing_f3);
    holder.duration.setText(item.getLength());
    holder.position = position;
    holder.container.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        item.setRead(true);
        holder.arrow.setVisibility(View.GONE);
        // Each tap sends an UpdateReadState request for this voice id with HaveRead set to 1, even
        // when the item was already read.
        ApiRequest request = new ApiRequest(VoiceRecordAdapter.this.context, 0, null, "UpdateReadState");
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("VoiceID", item.getId());
        params.put("HaveRead", "1");
        request.setCallback(new ApiRequest.ResponseCallback()
        {
          // The result of the read-state update is ignored.
          @Override
          public void onResponse(String method, int requestCode, String result)
          {
          }
        });
        request.execute(params);
        VoiceRecordAdapter.this.playingPosition = holder.position;
        VoiceRecordAdapter.this.startIconAnimation(holder.iconView, holder.incoming);
        // The download runs off the main thread; its result, -1 or the item id parsed as an int,
        // goes to messageHandler, which rebuilds the .amr path from the same id under TestRecord.
        new Thread(new Runnable()
        {
          @Override
          public void run()
          {
            Message message = new Message();
            int result = FileDownloader.downloadFile(VoiceRecordAdapter.this.list.get(position).getPath(), "TestRecord/", VoiceRecordAdapter.this.list.get(position).getId() + ".amr");
            if (result == -1)
            {
              message.what = result;
            }
            else
            {
              message.what = Integer.valueOf(VoiceRecordAdapter.this.list.get(position).getId());
            }
            VoiceRecordAdapter.this.messageHandler.sendMessage(message);
          }
        }).start();
      }
    });
    // Returning false leaves the long press unconsumed.
    holder.container.setOnLongClickListener(new View.OnLongClickListener()
    {
      @Override
      public boolean onLongClick(View v)
      {
        return false;
      }
    });
    if (item.isRead())
      holder.arrow.setVisibility(View.GONE);
    else
      holder.arrow.setVisibility(View.VISIBLE);
    holder.voiceRecord = item;
    // Checking adds the item by its id and unchecking removes it, so selectedItems mirrors the
    // checkboxes.
    holder.checkBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener()
    {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
      {
        if (isChecked)
        {
          VoiceRecordAdapter.this.selectedItems.put(holder.voiceRecord.getId(), holder.voiceRecord);
          return;
        }
        VoiceRecordAdapter.this.selectedItems.remove(holder.voiceRecord.getId());
      }
    });
    return view;
  }

  /**
   * Joins the selected ids with commas in HashMap iteration order, which is unspecified, so ids 5
   * and 9 give 5,9 or 9,5; the result is null, not empty, when nothing is selected.
   */
  public String getSelectedIds()
  {
    Iterator<Map.Entry<String, VoiceItem>> iterator = this.selectedItems.entrySet().iterator();
    String ids = null;
    while (iterator.hasNext())
    {
      Map.Entry<String, VoiceItem> entry = iterator.next();
      if (ids == null)
        ids = entry.getKey();
      else
        ids = ids + "," + entry.getKey();
    }
    return ids;
  }

  public void removeAt(int position)
  {
    this.list.remove(position);
    notifyDataSetChanged();
  }

  public void setEditMode(boolean editMode)
  {
    // Any change of mode, on or off, drops the current selection.
    this.selectedItems.clear();
    this.editMode = editMode;
    notifyDataSetChanged();
  }

  public void stopPlayback()
  {
    // Stops without clearing currentPath; a running animation task sees the player stop and ends
    // itself.
    if (this.mediaPlayer.isPlaying())
      this.mediaPlayer.stop();
  }

  /** Ends the animation and frees the player; the list's screen calls it when it is destroyed. */
  public void release()
  {
    cancelAnimation();
    this.mediaPlayer.release();
  }

  class PlayIconHandler extends Handler
  {
    ImageView icon;
    boolean inverted;

    public PlayIconHandler(ImageView icon, boolean incoming)
    {
      this.icon = icon;
      // The incoming flag is inverted, so rows not incoming use the first drawable in each pair below.
      this.inverted = (!incoming);
    }

    @Override
    public void handleMessage(Message msg)
    {
      super.handleMessage(msg);
      // Codes 0 to 2 are the timer's frames; any other code, such as 3, shows the resting image,
      // the same one getView sets.
      switch (msg.what)
      {
      case 0:
        this.icon.setImageResource(this.inverted ? R.drawable.chatto_voice_playingg : R.drawable.chatto_voice_playing);
        return;
      case 1:
        this.icon.setImageResource(this.inverted ? R.drawable.chatto_voice_playing_f11 : R.drawable.chatto_voice_playing_f1);
        return;
      case 2:
        this.icon.setImageResource(this.inverted ? R.drawable.chatto_voice_playing_f22 : R.drawable.chatto_voice_playing_f2);
        return;
      default:
        this.icon.setImageResource(this.inverted ? R.drawable.chatto_voice_playing_f33 : R.drawable.chatto_voice_playing_f3);
      }
    }
  }

  /**
   * Built fresh for each row by getView and stored on its VoiceItem; position records which row a
   * tap started, so playNext can find the next one.
   */
  static class ViewHolder
  {
    public ImageView arrow;
    public CheckBox checkBox;
    public RelativeLayout container;
    public TextView duration;
    public ImageView iconView;
    public int position;
    public VoiceItem voiceRecord;
    public TextView title;
    public boolean incoming = false;
  }
}
