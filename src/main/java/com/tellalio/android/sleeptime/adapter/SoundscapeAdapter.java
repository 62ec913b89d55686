/*
 * Feeds a list view with soundscape rows, binding each SoundscapeDataItemWrapper's image, title,
 * caption and state into a recycled SoundscapeViewHolder. Instances come only from the nested
 * Builder, since the constructor is private. The premium flag, set at build time or later through
 * setPremium, decides for each row whether a selection radio button or a premium crown shows. Taps
 * on the preview, radio button and crown are forwarded to the AdapterListener with the row's
 * wrapper where one applies.
 */
package com.tellalio.android.sleeptime.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import butterknife.ButterKnife;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.main_menu.ArgusIconMap;
import com.tellalio.android.argus.utils.picasso.BitmapBorderTransformation;
import com.tellalio.android.argus.utils.picasso.PicassoHttps;
import com.tellalio.android.instantheartrate.viewwrapper.SoundscapeDataItemWrapper;
import com.tellalio.android.sleeptime.activity.SleepTimeSoundscapesActivity;
import com.tellalio.android.sleeptime.viewholder.SoundscapeViewHolder;

import java.util.List;

public class SoundscapeAdapter extends BaseAdapter {
  /**
   * Keys looked up in ArgusIconMap to get the glyph for the play/pause control; "download" is the
   * third key getView uses.
   */
  public static final String PAUSE = "pause";
  public static final String PLAY = "play";
  /**
   * Backing list of rows; getCount treats a null list as empty.
   */
  private List<SoundscapeDataItemWrapper> mSoundscapeMusicModel;

  private boolean isPremium;

  private final Context context;

  private SleepTimeSoundscapesActivity.AdapterListener listener;

  private SoundscapeAdapter(List<SoundscapeDataItemWrapper> musicModel, Context context,
                            boolean isPremium, SleepTimeSoundscapesActivity.AdapterListener listener) {
    mSoundscapeMusicModel = musicModel;
    this.context = context;
    this.isPremium = isPremium;
    this.listener = listener;
  }


  @Override
  public int getCount() {
    return mSoundscapeMusicModel != null ? mSoundscapeMusicModel.size() : 0;
  }

  @Override
  public SoundscapeDataItemWrapper getItem(int i) {
    return mSoundscapeMusicModel.get(i);
  }

  @Override
  public long getItemId(int i) {
    // The position doubles as the row id.
    return i;
  }

  @Override
  public View getView(int i, View convertedView, ViewGroup viewGroup) {
    SoundscapeViewHolder vh;
    // A new row is inflated and bound only when no recycled view is offered; the holder is stored
    // as the view tag so a recycled row reuses its already bound child views.
    if (convertedView == null) {
      vh = new SoundscapeViewHolder();
      LayoutInflater inflater =
        (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      convertedView = inflater.inflate(R.layout.st_soundscape_list_row, null);
      ButterKnife.bind(vh, convertedView);
      convertedView.setTag(vh);
    } else {
      vh = (SoundscapeViewHolder) convertedView.getTag();
    }

    final SoundscapeDataItemWrapper wrapper = getItem(i);
    String img = wrapper.item.getImage();
    PicassoHttps.getInstance().load(img).transform(new BitmapBorderTransformation(0, 0)).into(vh.musicImg);
    vh.title.setText(wrapper.item.getTitle());
    vh.description.setText(wrapper.item.getCaption());
    // Click listeners are set on every bind because a recycled view would otherwise keep a lambda
    // holding an earlier row's wrapper.
    vh.preview.setOnClickListener(view -> listener.onItemClick(wrapper));
    vh.premiumCrown.setText(ArgusIconMap.getInstance().get("premium"));
    // The first row is always selectable and never shows the crown; other rows are selectable only
    // when premium, and otherwise show the crown in place of the radio button.
    if (i == 0) {
      vh.separater1.setVisibility(View.VISIBLE);
      vh.separater.setVisibility(View.GONE);
      vh.radioBtn.setVisibility(View.VISIBLE);
      vh.premiumCrown.setVisibility(View.GONE);
    } else if (isPremium) {
      vh.separater1.setVisibility(View.VISIBLE);
      vh.separater.setVisibility(View.GONE);
      vh.radioBtn.setVisibility(View.VISIBLE);
      vh.premiumCrown.setVisibility(View.GONE);
    } else {
      vh.separater1.setVisibility(View.GONE);
      vh.separater.setVisibility(View.VISIBLE);
      vh.premiumCrown.setVisibility(View.VISIBLE);
      vh.radioBtn.setVisibility(View.GONE);
    }

    // A progress of -1 means no download is shown: a missing file gets the download icon, an
    // existing one pause if active or play otherwise. Any other value shows the play icon with the
    // bar at that value, e.g. 40 sets the bar to 40.
    if (wrapper.progress == -1) {
      String playPauseDownloadText = "download";
      if (wrapper.item.fileExists()) {
        playPauseDownloadText = wrapper.isActive() ? PAUSE : PLAY;
      }

      vh.playPauseDownload.setText(ArgusIconMap.getInstance().get(playPauseDownloadText));
      vh.progressBar.setVisibility(View.GONE);
    } else {
      vh.playPauseDownload.setText(ArgusIconMap.getInstance().get(PLAY));
      vh.progressBar.setVisibility(View.VISIBLE);
      vh.progressBar.setProgress(wrapper.progress);
    }
    vh.radioBtn.setOnClickListener(view -> listener.onItemChoosen(wrapper));
    // Checked state is reset on each bind so a recycled radio button does not keep another row's
    // selection.
    vh.radioBtn.setChecked(wrapper.isChecked());
    vh.premiumCrown.setOnClickListener(view -> {
      listener.onCrownClicked();
    });
    return convertedView;
  }

  /**
   * Changes which rows show the crown; getView reads this flag for each row it binds.
   */
  public void setPremium(boolean isPremium) {
    this.isPremium = isPremium;
  }

  /**
   * Collects constructor arguments through chained setters; any setter not called leaves null or
   * false for build to pass on.
   */
  public static class Builder {
    private List<SoundscapeDataItemWrapper> mMusicModel;
    private Context mContext;
    private boolean mIsPremium;
    private SleepTimeSoundscapesActivity.AdapterListener mListener;
    public Builder setMusicModel(List<SoundscapeDataItemWrapper> musicModel) {
      mMusicModel = musicModel;
      return this;
    }

    public Builder setContext(Context context) {
      mContext = context;
      return this;
    }

    public Builder setIsPremium(boolean isPremium) {
      mIsPremium = isPremium;
      return this;
    }

    public Builder setListener(SleepTimeSoundscapesActivity.AdapterListener listener) {
      mListener  = listener;
      return  this;
    }

    public SoundscapeAdapter build() {
      return new SoundscapeAdapter(mMusicModel, mContext, mIsPremium, mListener);
    }
  }
}
