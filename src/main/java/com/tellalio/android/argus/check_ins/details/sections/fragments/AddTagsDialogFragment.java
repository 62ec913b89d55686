/*
 * Shows a dialog grid of tags for a check-in type, lets the user toggle them, add or delete custom
 * tags, and reports the selected server tags back to the target fragment. onAttach finds the
 * target fragment, whose type and subtype name the preferences file that onCreate reads. onCreate
 * merges user-entered and stored custom tags into the tag list and marks selections. onViewCreated
 * pads the list to whole grid rows and binds the adapter. Custom tags come back through
 * onActivityResult and are stored in preferences, and the adapter's long-click deletes them again.
 */
package com.tellalio.android.argus.check_ins.details.sections.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.check_ins.details.TagViewHolder;
import com.tellalio.android.argus.check_ins.details.sections.AddCustomTagActivity;
import com.tellalio.android.argus.utils.TextUtils;
import com.tellalio.android.argus.view.ArrayAdapter;
import com.tellalio.android.argus.view.ExpandableHeightGridView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class AddTagsDialogFragment extends DialogFragment {


    public static final int TAG = 12411;

    public static final String TAGS_FOR_CHECKIN_TYPE_KEY = "TAGS_FOR_CHECKIN_TYPE_KEY";

    public static final String TAGS_ENTERED_BY_USER_KEY = "TAGS_ENTERED_BY_USER_KEY";

    public static final String TEXT_ID_KEY = "TEXT_ID_KEY";

    /**
     * Key, inside the per-type preferences file, of the string set holding the texts of stored
     * custom tags.
     */
    private static final String MAP_KEY = "MAP_KEY";

    private ExpandableHeightGridView expandableHeightGridView;

    private View cancelView;

    private View okView;

    private TextView textView;

    /**
     * String resource shown above the grid; it falls back to the food text when no argument
     * supplies one.
     */
    private int textInformationId;

    private TagAdapter adapter;

    /**
     * Backing list for the grid, holding real tags first and then padding entries that fill out
     * the last row; every edit below keeps that order.
     */
    private ArrayList<TagElement> tagsForCheckinType = new ArrayList<>();


    /**
     * Preferences file chosen by buildPreferencesKey, so each parent type and subtype keeps its
     * own custom tags.
     */
    private SharedPreferences mSharedPreferences;

    /**
     * Packs the user's current server tags, the type's tags and the info text id into the
     * arguments that onCreate reads back.
     */
    public static AddTagsDialogFragment newInstance(ArrayList<String> serverTagsEnteredByUser,
                                                    ArrayList<TagElement> tagsForCheckinType, int textInformationId) {
        AddTagsDialogFragment tagFragment = new AddTagsDialogFragment();
        final Bundle bundle = new Bundle();
        bundle.putStringArrayList(TAGS_ENTERED_BY_USER_KEY, serverTagsEnteredByUser);
        bundle.putInt(TEXT_ID_KEY, textInformationId);
        bundle.putParcelableArrayList(TAGS_FOR_CHECKIN_TYPE_KEY, tagsForCheckinType);
        tagFragment.setArguments(bundle);
        return tagFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Rebuilt from arguments each time, so a recreated fragment starts from the arguments plus
        // stored tags, not from earlier in-memory edits.
        tagsForCheckinType = new ArrayList<>();
        textInformationId = R.string.add_tags_fragment_information_food;
        ArrayList<String> tagsEnteredByUser = new ArrayList<>();
        if (getArguments() != null) {
            ArrayList<String> tagsEntered = getArguments().getStringArrayList(TAGS_ENTERED_BY_USER_KEY);

            if (tagsEntered != null) {
                tagsEnteredByUser.addAll(tagsEntered);
            }
            ArrayList<TagElement> tagsForCheckin = getArguments().getParcelableArrayList(TAGS_FOR_CHECKIN_TYPE_KEY);
            if (tagsForCheckin != null) {
                tagsForCheckinType.addAll(tagsForCheckin);
            }

            textInformationId = getArguments().getInt(TEXT_ID_KEY, R.string.add_tags_fragment_information_food);
        }

        // Depends on parent, which onAttach sets; Android calls onAttach before onCreate, so the
        // key already reflects the target fragment.
        mSharedPreferences = getActivity().getSharedPreferences(buildPreferencesKey(), Context.MODE_PRIVATE);
        Set<String> tagsFromDatabase = mSharedPreferences.getStringSet(MAP_KEY, new HashSet<String>());
        // User-entered tags are merged before stored ones, and both checks ignore case, so a
        // stored "spicy" is skipped when the user already has "Spicy".
        addCustomTagsFrom(tagsEnteredByUser);
        addCustomTagsFrom(tagsFromDatabase);

        // Runs after the merge, so custom tags added unselected above become selected again when
        // they match a user-entered tag, ignoring case.
        for (TagElement tag : tagsForCheckinType) {
            tag.setSelected(shouldTagBeSelected(tag, tagsEnteredByUser));
        }
    }

    /**
     * True when any id equals the tag's server tag ignoring case; an empty id list selects
     * nothing.
     */
    private boolean shouldTagBeSelected(TagElement tag, ArrayList<String> ids) {
        for (String id : ids) {
            if (id.equalsIgnoreCase(tag.getServerTag())) {
                return true;
            }
        }
        return false;
    }

    private void addCustomTagsFrom(Collection<String> source) {
        for (String serverTag : source) {
            if (!isTagAlreadyInList(serverTag)) {
                addCustomTag(serverTag);
            }
        }
    }

    /**
     * Compares server tags ignoring case against every entry currently in the list.
     */
    private boolean isTagAlreadyInList(String tag) {
        for (TagElement tagElement : tagsForCheckinType) {
            if (tagElement.getServerTag().equalsIgnoreCase(tag)) {
                return true;
            }
        }
        return false;
    }

    private void addCustomTag(String serverTag) {
        TagElement element = new TagElement(serverTag, "USER_CUSTOM_TAG", serverTag, true);
        element.setSelected(false);
        // Inserts before the current last element so that element stays at the end.
        tagsForCheckinType.add(tagsForCheckinType.size() - 1, element);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        //Remove the text title on top of the dialog
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_fragment_add_tags, container, false);
        expandableHeightGridView = (ExpandableHeightGridView) view.findViewById(R.id.dialog_fragment_add_tags_expandable_grid_view);
        cancelView = view.findViewById(R.id.dialog_fragment_add_tags_cancel);
        okView = view.findViewById(R.id.dialog_fragment_add_tags_ok);
        textView = (TextView) view.findViewById(R.id.dialog_fragment_add_tags_textview);
        expandableHeightGridView.setSoundEffectsEnabled(false);
        return view;
    }

    private ReturnValueFromAddTagsDialogFragment parent;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // parent stays null when the target does not implement the callback; then OK only
        // dismisses and the preferences key becomes "_".
        if (getTargetFragment() instanceof ReturnValueFromAddTagsDialogFragment) {
            parent = (ReturnValueFromAddTagsDialogFragment) getTargetFragment();
        }

    }

    /**
     * Joins type and subtype with an underscore, for example "food" and "lunch" give "food_lunch".
     */
    private String buildPreferencesKey() {
        String type = parent == null ? "" : parent.getType();
        String subtype = parent == null ? "" : parent.getSubtype();
        return type + "_" + subtype;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        parent = null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results for this request code with RESULT_OK are handled; other results leave the
        // list untouched.
        if (requestCode == 5981 && resultCode == Activity.RESULT_OK) {
            if (data.hasExtra("CUSTOM_TAG_KEY")) {
                if (!TextUtils.isEmpty(data.getStringExtra("CUSTOM_TAG_KEY"))) {
                    String customTagText = data.getStringExtra("CUSTOM_TAG_KEY");
                    // A tag whose text already exists, ignoring case, is dropped without saving or
                    // refreshing.
                    for (TagElement s : tagsForCheckinType) {
                        if (s.getText().equalsIgnoreCase(customTagText)) {
                            return;
                        }
                    }
                    // Padding is removed first so that the insert at size() - 1 lands among real
                    // tags, not among padding; it is then recomputed for the new count.
                    removePlaceHolders();
                    TagElement element = new TagElement(customTagText, "USER_CUSTOM_TAG", customTagText, true);
                    element.setSelected(true);
                    //We add a new tag text to preferences.
                    Set<String> customTags = new HashSet<>(mSharedPreferences.getStringSet(MAP_KEY, new HashSet<String>()));
                    customTags.add(customTagText);
                    mSharedPreferences.edit().putStringSet(MAP_KEY, customTags).apply();
                    tagsForCheckinType.add(tagsForCheckinType.size() - 1, element);
                    addPlaceholders();
                }
                adapter.notifyDataSetChanged();

            }
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Uses the id read in onCreate, which the views from onCreateView can now display.
        textView.setText(getString(textInformationId));
        // Padding is added before the adapter is built, so the grid first shows whole rows.
        addPlaceholders();
        adapter = new TagAdapter(getActivity(), tagsForCheckinType);
        expandableHeightGridView.setAdapter(adapter);
        cancelView.setOnClickListener((View v) -> dismiss());
        okView.setOnClickListener((View v) -> {
            // Collects the server tags of every selected entry in adapter order; without a parent
            // nothing is reported, but the dialog still closes.
            if (parent != null && adapter != null) {
                ArrayList<String> selectedTagIds = new ArrayList<>();
                TagElement element;
                for (int i = 0; i < adapter.getCount(); i++) {
                    element = adapter.getItem(i);
                    if (element.isSelected()) {
                        selectedTagIds.add(element.getServerTag());
                    }
                }
                parent.getSelectedTagIds(selectedTagIds);
            }
            dismiss();
        });
    }


    private void addPlaceholders() {
        int requestedColumnNumber = getResources().getInteger(R.integer.add_tags_dialog_fragment_requested_column_number);
        // For example, with 3 columns and 7 entries, 7 % 3 = 1, so 2 padding entries are added for
        // 9 in all; an exact multiple adds none.
        int lastRowSize = tagsForCheckinType.size() % requestedColumnNumber;
        if (lastRowSize != 0) {
            int missing = requestedColumnNumber - lastRowSize;
            for (int i = 0; i < missing; i++) {
                tagsForCheckinType.add(new TagElement());
            }
        }
    }

    /**
     * Removes every entry that reports itself as a placeholder, leaving only real tags, in their
     * order.
     */
    private void removePlaceHolders() {
        Iterator<TagElement> iterator = tagsForCheckinType.iterator();
        while (iterator.hasNext()) {
            TagElement tagElement = iterator.next();
            if (tagElement.isPlaceHolder()) {
                iterator.remove();
            }
        }
    }

    class TagAdapter extends ArrayAdapter<TagElement> {

        private final static int LAYOUT_ID = R.layout.fragment_add_tags_element;

        final View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The clicked view's tag must be the item position as a decimal string, which is
                // parsed back into an index.
                String pos = (String) v.getTag();
                TagElement tag = getItem(Integer.parseInt(pos));
                // Entries with empty text ignore clicks.
                if (tag.getText().length() > 0) {
                    // The CUSTOM_TAG entry opens the custom tag screen, whose result reaches
                    // onActivityResult; any other entry just toggles its selection.
                    if (tag.getIconName().equals("CUSTOM_TAG")) {
                        AddCustomTagActivity.start(AddTagsDialogFragment.this);
                    } else {
                        tag.setSelected(!tag.isSelected());
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        };

        final View.OnLongClickListener longClick = (v) -> {
            String pos = (String) v.getTag();
            final TagElement tag = getItem(Integer.parseInt(pos));
            // Only user custom tags can be deleted; returning true consumes the long press so the
            // click listener does not also fire.
            if (tag.getIconName().equals("USER_CUSTOM_TAG")) {
                showDeleteConfirmationPopup(v, tag);
            }
            return true;
        };

        private void showDeleteConfirmationPopup(View v, final TagElement tag) {
            AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
            builder.setTitle(v.getContext().getString(R.string.dialog_tag_delete_title));
            builder.setMessage(v.getContext().getString(R.string.dialog_tag_delete_message_format, tag.getText()));
            builder.setPositiveButton(R.string.action_delete, (dialog, which) -> {
                // Deleting drops the tag from the list and its text from the stored set, then
                // rebuilds padding for the new count.
                tagsForCheckinType.remove(tag);
                Set<String> strings = new HashSet<>(mSharedPreferences.getStringSet(MAP_KEY, new HashSet<String>()));
                strings.remove(tag.getText());
                mSharedPreferences.edit().putStringSet(MAP_KEY, strings).apply();
                removePlaceHolders();
                addPlaceholders();
                adapter.notifyDataSetChanged();
                dialog.dismiss();

            });
            builder.setNegativeButton(R.string.action_cancel, (dialog, which) -> dialog.dismiss());
            // The user must choose Delete or Cancel; tapping outside does not close the
            // confirmation.
            builder.setCancelable(false);
            builder.show();
        }

        public TagAdapter(Context context, List<TagElement> objects) {
            super(context, LAYOUT_ID, objects);
        }


        /**
         * Inflates a new row only when no recycled view is given, storing a TagViewHolder as its
         * tag so getView can reuse it.
         */
        private View getConvertView(View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(LAYOUT_ID, parent, false);
                convertView.setTag(new TagViewHolder(convertView));
            }
            return convertView;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final TagElement tagElement = getItem(position);
            convertView = getConvertView(convertView, parent);
            TagViewHolder viewHolder = (TagViewHolder) convertView.getTag();
            viewHolder.fill(tagElement);
            // Listeners are attached only to selectable entries, so other entries get no click or
            // long-click handling here.
            if (getItem(position).isSelectable()) {
                viewHolder.attachOnClickListener(click, longClick, position);

            }
            return convertView;
        }
    }


    /**
     * Callback the target fragment implements: it receives the selected server tags on OK, and its
     * type and subtype name the preferences file.
     */
    public interface ReturnValueFromAddTagsDialogFragment {
        void getSelectedTagIds(List<String> tags);

        String getType();

        String getSubtype();
    }


}
