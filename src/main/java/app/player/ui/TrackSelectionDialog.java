/*
 * Shows a dialog with one tab per renderer that can take track selections, each tab a
 * TrackSelectionFragment holding a TrackSelectionView for that renderer. Static helpers decide
 * from a selector's mapped track info whether any audio, video or text renderer has tracks. The
 * caller fills rendererTypes and rendererFragments in matching order and sets titleResId and
 * dismissListener before the dialog is shown, since onCreateDialog, onCreateView, the pager
 * adapter and onDismiss read them. Each fragment keeps in its own fields the latest disabled flag
 * and overrides reported by its view.
 */
package app.player.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import androidx.appcompat.app.AppCompatDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.ui.TrackSelectionView;
import com.google.android.material.tabs.TabLayout;
import com.brivetor.stream.player.R;

import java.util.ArrayList;
import java.util.List;

/** Dialog to select tracks. */
public final class TrackSelectionDialog extends DialogFragment {

  public static final int INITIAL_INDEX = 0;

  /**
   * Returns false while the selector has no mapped track info; otherwise true as soon as one
   * renderer passes, e.g. a video renderer with track groups beside an audio renderer with none.
   */
  public static boolean hasSelectableRenderer(DefaultTrackSelector trackSelector) {
    MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
    if (mappedTrackInfo == null) {
      return false;
    }
    for (int i = 0; i < mappedTrackInfo.getRendererCount(); i++) {
      if (isSelectableRenderer(mappedTrackInfo, i)) {
        return true;
      }
    }
    return false;
  }

  public static boolean isSelectableRenderer(MappingTrackSelector.MappedTrackInfo mappedTrackInfo, int rendererIndex) {
    // A renderer with no track groups is never selectable, whatever its type.
    if (mappedTrackInfo.getTrackGroups(rendererIndex).length == 0) {
      return false;
    }
    int trackType = mappedTrackInfo.getRendererType(rendererIndex);
    // Track types: 1 = audio, 2 = video, 3 = text.
    return trackType == 2
        || trackType == 1
        || trackType == 3;
  }

  /**
   * Parallel to rendererFragments: the type at index i titles the fragment at index i in the
   * SparseArray's key order.
   */
  public final ArrayList<Integer> rendererTypes = new ArrayList<>();
  public final SparseArray<TrackSelectionFragment> rendererFragments = new SparseArray<>();

  public int titleResId;
  public DialogInterface.OnClickListener positiveListener;
  public DialogInterface.OnDismissListener dismissListener;

  public TrackSelectionDialog() {
    // Keeps this instance, and so the fields filled by the caller, across configuration changes.
    setRetainInstance(true);
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    AppCompatDialog dialog =
        new AppCompatDialog(getActivity(), R.style.TrackSelectionDialogThemeOverlay);

    // titleResId has to be set before the dialog is created, as it is read only here.
    dialog.setTitle(titleResId);
    return dialog;
  }

  @Override
  public View onCreateView(
      LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View dialogView = inflater.inflate(R.layout.track_selection_dialog, container, false);

    TabLayout tabLayout = dialogView.findViewById(R.id.track_selection_dialog_tab_layout);
    ViewPager viewPager = dialogView.findViewById(R.id.track_selection_dialog_view_pager);
    Button cancelButton = dialogView.findViewById(R.id.track_selection_dialog_cancel_button);
    Button okButton = dialogView.findViewById(R.id.track_selection_dialog_ok_button);

    // The child fragment manager makes the tab fragments belong to this dialog.
    viewPager.setAdapter(new TrackPagerAdapter(getChildFragmentManager()));
    tabLayout.setupWithViewPager(viewPager);

    // A single renderer needs no tab strip, so it is hidden when there are one or no fragments.
    tabLayout.setVisibility(rendererFragments.size() <= 1 ? View.GONE : View.VISIBLE);

    cancelButton.setOnClickListener(new ControlHideClickListener(this));

    okButton.setOnClickListener(new TrackResetClickListener(this));

    return dialogView;
  }

  @Override
  public void onDismiss(DialogInterface dialogInterface) {
    super.onDismiss(dialogInterface);
    // dismissListener is called after the base dismiss handling without a null check, so it has to
    // be set.
    dismissListener.onDismiss(dialogInterface);
  }

  /** Fragment to show a track selection in tab of the track selection dialog. */
  public static final class TrackSelectionFragment extends Fragment implements TrackSelectionView.TrackSelectionListener {

    /**
     * Set by the caller before onCreateView, which hands them all to TrackSelectionView.init.
     */
    public MappingTrackSelector.MappedTrackInfo mappedTrackInfo;
    public int rendererIndex;

    public boolean allowAdaptiveSelections;
    public boolean allowMultipleOverrides;
    public boolean showDisableOption;

    public List<DefaultTrackSelector.SelectionOverride> selectionOverrides;

    public TrackSelectionFragment() {
      // Retained so the last reported overrides survive a configuration change.
      setRetainInstance(true);
    }

    @Override
    public View onCreateView(
        LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      View view = inflater.inflate(R.layout.exo_track_selection_dialog, container, false);
      TrackSelectionView trackSelectionView = view.findViewById(R.id.exo_track_selection_view);
      trackSelectionView.setShowDisableOption(true);
      trackSelectionView.setAllowMultipleOverrides(allowMultipleOverrides);
      trackSelectionView.setAllowAdaptiveSelections(allowAdaptiveSelections);
      // Hand this renderer's state to the view and register this fragment as its listener.
      // Called last so that it sees the renderer state and overrides set above. selectionOverrides
      // must be non-null here.
      trackSelectionView.init(mappedTrackInfo, rendererIndex, showDisableOption, selectionOverrides, null, this);
      return view;
    }

    @Override
    public void onTrackSelectionChanged(
        boolean isDisabled, List<DefaultTrackSelector.SelectionOverride> overrides) {
      // Kept for TrackSelectionApplyListener, which reads them when OK is pressed.
      showDisableOption = isDisabled;
      selectionOverrides = overrides;
    }
  }

  // Internal classes for managing fragments and pages.

  public final class TrackPagerAdapter extends FragmentPagerAdapter {

    public TrackPagerAdapter(FragmentManager fm) {
      super(fm);
    }

    @Override
    public int getCount() {
      // Counts fragments, so rendererTypes needs at least as many entries or getPageTitle throws.
      return rendererFragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
      Resources resources = TrackSelectionDialog.this.getResources();
      // Type 2 gives the video title, 1 audio and 3 text, the same types isSelectableRenderer
      // accepts; any other type throws.
      switch (rendererTypes.get(position)) {
        case 2:
          return resources.getString(R.string.exo_track_selection_title_video);
        case 1:
          return resources.getString(R.string.exo_track_selection_title_audio);
        case 3:
          return resources.getString(R.string.exo_track_selection_title_text);
        default:
          throw new IllegalArgumentException();
      }
    }

    @Override
    public Fragment getItem(int position) {
      // valueAt takes the index in key order, so position 0 is the fragment with the smallest key,
      // not the one stored under key 0.
      return rendererFragments.valueAt(position);
    }
  }
}
