/*
 * Inflates a dialog layout through a ThemedContext and styles it with that context's theme before
 * returning the root view. Most branches build an array of view ids and an equal-length array of
 * KIND values. These often begin with the title bar as FILEPATH_ACTIVE, the title as TEXT and
 * cancel as BUTTON. After the branch, root is styled as DIALOG and then the paired arrays are
 * applied, in that order. Some branches also set themed drawables directly, and the input dialog
 * returns before any styling.
 */
package com.mivavan.explorer.ui.factory;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;

import com.mivavan.explorer.R;
import com.mivavan.explorer.ui.theme.ExplorerTheme;
import com.mivavan.explorer.ui.theme.ExplorerTheme.KIND;
import com.mivavan.explorer.ui.theme.ThemedContext;

public class DialogFactory {
    public static View inflateDialog(ThemedContext themed, int layoutReResourceId) {
        LayoutInflater li = LayoutInflater.from(themed.mContext);
        // A null parent means the dialog root's XML layout parameters are not applied here;
        // whoever shows the dialog attaches the view.
        View root = li.inflate(layoutReResourceId, null);
        
        ExplorerTheme theme = themed.mTheme;
        
        // Each branch replaces these with two arrays of equal length that setup reads together, so
        // a view and its KIND share an index. In the permission dialog, for example, index 7 is
        // check_user_read, which pairs with the first CHECK_BOX after seven entries of title bar,
        // title, cancel and four labels.
        int[] ids = null;
        KIND[] kinds = null;

        // The confirm and confirm-compress dialogs use the same ids and kinds, but as separate
        // array copies, so a change to one must be made to the other by hand if they are to stay
        // alike.
        if (layoutReResourceId == R.layout.dialog_dad_confirm) {
            ids = new int[] { //
                    R.id.layout_dialog_title_bar,//
                    R.id.text_title,//
                    R.id.btn_cancel,//
                    R.id.text_src_label,//
                    R.id.text_src_path,//
                    R.id.text_des_label,//
                    R.id.text_dest_path,//
            };
            kinds = new KIND[] { //
                    KIND.FILEPATH_ACTIVE,//
                    KIND.TEXT,//
                    KIND.BUTTON,//
                    KIND.TEXT,//
                    KIND.TEXT,//
                    KIND.TEXT,//
                    KIND.TEXT,//
            };

        } else if (layoutReResourceId == R.layout.dialog_dad_confirm_compress) {
            ids = new int[] { //
                    R.id.layout_dialog_title_bar,//
                    R.id.text_title,//
                    R.id.btn_cancel,//
                    R.id.text_src_label,//
                    R.id.text_src_path,//
                    R.id.text_des_label,//
                    R.id.text_dest_path,//
            };
            kinds = new KIND[] { //
                    KIND.FILEPATH_ACTIVE,//
                    KIND.TEXT,//
                    KIND.BUTTON,//
                    KIND.TEXT,//
                    KIND.TEXT,//
                    KIND.TEXT,//
                    KIND.TEXT,//
            };
        } else if (layoutReResourceId == R.layout.dialog_destination) {
            ids = new int[] { //
                    R.id.layout_dialog_title_bar,//
                    R.id.text_path,//
                    R.id.btn_up,//
                    R.id.list_directory,//
            };
            kinds = new KIND[] { //
                    KIND.FILEPATH_ACTIVE,//
                    KIND.TEXT,//
                    KIND.BUTTON,//
                    KIND.LIST,//
            };
            // btn_switch_samba is not in ids, so the btn_quick_browse background set here is its
            // only styling in this method. btn_up gets BUTTON through the arrays plus the up icon
            // here. Both views must exist in the layout, and btn_up must be an ImageButton or the
            // cast fails.
            View button = root.findViewById(R.id.btn_switch_samba);
            button.setBackgroundDrawable(theme.getUiElementDrawable(R.drawable.btn_quick_browse));
            ImageButton btn = (ImageButton) root.findViewById(R.id.btn_up);
            btn.setImageDrawable(theme.getUiElementDrawable(R.drawable.up));

        } else if (layoutReResourceId == R.layout.dialog_explorer_view_config) {
            ids = new int[] { //
                    R.id.layout_dialog_title_bar,//
                    R.id.text_title,//
                    R.id.btn_layout_config,//
                    R.id.btn_change_theme,//
                    R.id.text_view_style_label,//
                    R.id.radio_view_by_list,//
                    R.id.radio_view_by_detail_list,//
                    R.id.radio_view_by_compact_list,//
                    R.id.radio_view_by_grid,//
                    R.id.radio_view_by_thumb,//
                    R.id.check_show_hidden,//
                    R.id.text_sort_mode_label,//
                    R.id.radio_sort_by_name,//
                    R.id.radio_sort_by_size,//
                    R.id.radio_sort_by_time,//
                    R.id.radio_sort_by_type,//
                    R.id.check_sort_asc,//
                    R.id.check_folder_first,//
            };
            kinds = new KIND[] { //
                    KIND.FILEPATH_ACTIVE,//
                    KIND.TEXT,//
                    KIND.BUTTON,//
                    KIND.BUTTON,//
                    KIND.TEXT,//
                    KIND.RADIO_BOX,//
                    KIND.RADIO_BOX,//
                    KIND.RADIO_BOX,//
                    KIND.RADIO_BOX,//
                    KIND.RADIO_BOX,//
                    KIND.CHECK_BOX,//
                    KIND.TEXT,//
                    KIND.RADIO_BOX,//
                    KIND.RADIO_BOX,//
                    KIND.RADIO_BOX,//
                    KIND.RADIO_BOX,//
                    KIND.CHECK_BOX,//
                    KIND.CHECK_BOX,//
            };
            
            // When customActionBarIcon is set, the layout-config and change-theme buttons get
            // title icons through setActionBarImageDrawable, a different helper from the
            // setActionImageDrawable that ActivityFactory uses.
            if (theme.customActionBarIcon) {
                
                ThemeInflaterUtils.setActionBarImageDrawable(theme, root, R.id.btn_layout_config, R.drawable.title_ic_layout_config);
                ThemeInflaterUtils.setActionBarImageDrawable(theme, root, R.id.btn_change_theme, R.drawable.title_ic_theme);
            }
            
        } else if (layoutReResourceId == R.layout.dialog_file_properties) {
            ids = new int[] { //
                    R.id.layout_dialog_title_bar,//
                    R.id.text_title,//
                    R.id.btn_cancel,//
                    R.id.list_properties,//
            };
            kinds = new KIND[] { //
                    KIND.FILEPATH_ACTIVE,//
                    KIND.TEXT,//
                    KIND.BUTTON,//
                    KIND.LIST,//
            };

        } else if (layoutReResourceId == R.layout.dialog_input) {
            // Returns the view exactly as inflated, skipping both the DIALOG styling on root and
            // any per-view setup.
            return root;
            
        } else if (layoutReResourceId == R.layout.dialog_layout_size_config) {
            // No child views are listed, so the DIALOG call on root below is the only styling that
            // names this dialog.
            ids = new int[] { //
            };
            kinds = new KIND[] { //
            };

        } else if (layoutReResourceId == R.layout.dialog_permission_edit) {
            ids = new int[] { //
                    R.id.layout_dialog_title_bar,//
                    R.id.text_title,//
                    R.id.btn_cancel,//
                    R.id.text_permission_read_label,//
                    R.id.text_permission_write_label,//
                    R.id.text_permission_excute_label,//
                    R.id.text_permission_user_label,//
                    R.id.check_user_read,//
                    R.id.check_user_write,//
                    R.id.check_user_excute,//
                    R.id.text_permission_group_label,//
                    R.id.check_group_read,//
                    R.id.check_group_write,//
                    R.id.check_group_excute,//
                    R.id.text_permission_other_label,//
                    R.id.check_other_read,//
                    R.id.check_other_write,//
                    R.id.check_other_excute,//
                    R.id.text_permission_suid_label,//
                    R.id.text_permission_sguid_label,//
                    R.id.text_permission_sticky_label,//
                    R.id.check_suid,//
                    R.id.check_sgid,//
                    R.id.check_sticky,//
            };
            kinds = new KIND[] { //
                    KIND.FILEPATH_ACTIVE,//
                    KIND.TEXT,//
                    KIND.BUTTON,//
                    KIND.TEXT,//
                    KIND.TEXT,//
                    KIND.TEXT,//
                    KIND.TEXT,//
                    KIND.CHECK_BOX,//
                    KIND.CHECK_BOX,//
                    KIND.CHECK_BOX,//
                    KIND.TEXT,//
                    KIND.CHECK_BOX,//
                    KIND.CHECK_BOX,//
                    KIND.CHECK_BOX,//
                    KIND.TEXT,//
                    KIND.CHECK_BOX,//
                    KIND.CHECK_BOX,//
                    KIND.CHECK_BOX,//
                    KIND.TEXT,//
                    KIND.TEXT,//
                    KIND.TEXT,//
                    KIND.CHECK_BOX,//
                    KIND.CHECK_BOX,//
                    KIND.CHECK_BOX,//
            };

        } else if (layoutReResourceId == R.layout.dialog_root_entries) {
            ids = new int[] { //
                    R.id.list_explorer,//
            };
            kinds = new KIND[] { //
                    KIND.LIST,//
            };

        } else if (layoutReResourceId == R.layout.dialog_storage_usage) {
            ids = new int[] { //
                    R.id.text_device_info,//
            };
            kinds = new KIND[] { //
                    KIND.TEXT,//
            };

        } else if (layoutReResourceId == R.layout.dialog_music_player_config) {
            // This dialog has no title-bar trio, and its three action buttons use TEXT_BUTTON
            // rather than BUTTON.
            ids = new int[] { //
                    R.id.text_volume_label,//
                    R.id.btn_equalizer,//
                    R.id.btn_hide_music_player,//
                    R.id.btn_fullscreen,//
            };
            kinds = new KIND[] { //
                    KIND.TEXT,//
                    KIND.TEXT_BUTTON,//
                    KIND.TEXT_BUTTON,//
                    KIND.TEXT_BUTTON,//
            };

        } else if (layoutReResourceId == R.layout.dialog_music_equalizer) {
            // Only the title bar, title and cancel button are styled; the rest of the equalizer
            // layout is left as inflated.
            ids = new int[] { //
                    R.id.layout_dialog_title_bar,//
                    R.id.text_title,//
                    R.id.btn_cancel,//
            };
            kinds = new KIND[] { //
                    KIND.FILEPATH_ACTIVE,//
                    KIND.TEXT,//
                    KIND.BUTTON,//
            };

        } else if (layoutReResourceId == R.layout.dialog_viewer_disable) {
            ids = new int[] { //
                    R.id.layout_dialog_title_bar,//
                    R.id.text_title,//
                    R.id.btn_cancel,//
                    R.id.check_disable_code_viewer,//
                    R.id.check_disable_html_viewer,//
                    R.id.check_disable_image_viewer,//
                    R.id.check_disable_text_viewer,//
                    R.id.check_disable_tiff_viewer,//
            };
            kinds = new KIND[] { //
                    KIND.FILEPATH_ACTIVE,//
                    KIND.TEXT,//
                    KIND.BUTTON,//
                    KIND.CHECK_BOX,//
                    KIND.CHECK_BOX,//
                    KIND.CHECK_BOX,//
                    KIND.CHECK_BOX,//
                    KIND.CHECK_BOX,//
            };
        }

        // Root is styled as DIALOG before the per-view kinds, so the per-view setup runs second. A
        // layout matched by no branch reaches here with ids and kinds still null, and both calls
        // run anyway.
        theme.setup(root, KIND.DIALOG);
        theme.setup(root, ids, kinds);

        return root;
    }
}
