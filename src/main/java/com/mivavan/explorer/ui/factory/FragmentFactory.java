/*
 * Inflates a fragment layout by resource id and, when a theme is given, styles it. Each known
 * layout gets a list of view ids and a matching list of KIND values, which go to
 * ExplorerTheme.setup in one call at the end, plus direct icon or background swaps for single
 * views. The action bar layout is styled in two rounds because its drag buttons and its bar row
 * are set up separately. ThemeInflaterUtils supplies the icon swaps, using an image or a left
 * compound drawable depending on whether the layout holds image views or text buttons.
 */
package com.mivavan.explorer.ui.factory;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.mivavan.explorer.R;
import com.mivavan.explorer.ui.theme.ExplorerTheme;
import com.mivavan.explorer.ui.theme.ExplorerTheme.KIND;

import vn.lmchanh.lib.widget.gesture.widget.GestureButton;

public class FragmentFactory {
	/**
	 * Returns the inflated view in every case, and with a null theme the view is returned
	 * unstyled. Layouts not listed below, including fragment_viewer_code, return before setup, so
	 * no arrays are passed for them.
	 */
	public static View inflateFragment(LayoutInflater inflater,
			ExplorerTheme currentTheme, final int fragmentId) {

		// Passing null as the parent inflates the layout without attaching it, so the caller
		// places the returned root itself.
		View result = inflater.inflate(fragmentId, null);
		if (currentTheme != null) {
			// Both arrays stay null until a branch fills them. Every branch that reaches the final
			// setup call assigns both, and the id at each index pairs by position with the kind at
			// that index.
			int[] resId = null;
			KIND[] kinds = null;
			if (fragmentId == R.layout.fragment_actionbar) {
				// The action bar layout comes in variants. Whether the drag-copy view is a
				// GestureButton decides whether the six drag views are handled as text buttons or
				// as image views.
				boolean isPullToFliping = result
						.findViewById(R.id.btn_drag_copy) instanceof GestureButton;
				if (isPullToFliping) {
					resId = new int[] { R.id.btn_drag_copy, R.id.btn_drag_cut,
							R.id.btn_drag_zip, R.id.btn_drag_delete,
							R.id.btn_drag_bookmark, R.id.btn_drag_extract };
					// All six drag buttons get TEXT_HEADER, so their labels are styled like header
					// text.
					kinds = new KIND[] { KIND.TEXT_HEADER, KIND.TEXT_HEADER,
							KIND.TEXT_HEADER, KIND.TEXT_HEADER,
							KIND.TEXT_HEADER, KIND.TEXT_HEADER };
					// setup runs here for the drag buttons because resId and kinds are reassigned
					// below for the bar row, and only that second pair reaches the final call.
					currentTheme.setup(result, resId, kinds);

					// Each drag button gets its action icon as a left compound drawable, which
					// matches the Button cast in setActionButtonDrawable.
					ThemeInflaterUtils
							.setActionButtonDrawable(currentTheme, result,
									R.id.btn_drag_copy, R.drawable.copy);
					ThemeInflaterUtils
							.setActionButtonDrawable(currentTheme, result,
									R.id.btn_drag_cut, R.drawable.cut);
					ThemeInflaterUtils
							.setActionButtonDrawable(currentTheme, result,
									R.id.btn_drag_zip, R.drawable.zip);
					ThemeInflaterUtils
							.setActionButtonDrawable(currentTheme, result,
									R.id.btn_drag_delete, R.drawable.ic_delete);
					ThemeInflaterUtils
							.setActionButtonDrawable(currentTheme, result,
									R.id.btn_drag_bookmark,
									R.drawable.ico_bookmark);
					ThemeInflaterUtils
							.setActionButtonDrawable(currentTheme, result,
									R.id.btn_drag_extract,
									R.drawable.ico_extract);
				} else {
					// In the non-gesture layout the same six ids are image views. The icons
					// replace their images instead, and no text styling is passed to setup for
					// them.
					ThemeInflaterUtils.setActionImageDrawable(currentTheme,
							result, R.id.btn_drag_copy, R.drawable.copy);
					ThemeInflaterUtils.setActionImageDrawable(currentTheme,
							result, R.id.btn_drag_cut, R.drawable.cut);
					ThemeInflaterUtils.setActionImageDrawable(currentTheme,
							result, R.id.btn_drag_zip, R.drawable.zip);
					ThemeInflaterUtils.setActionImageDrawable(currentTheme,
							result, R.id.btn_drag_delete, R.drawable.ic_delete);
					ThemeInflaterUtils.setActionImageDrawable(currentTheme,
							result, R.id.btn_drag_bookmark,
							R.drawable.ico_bookmark);
					ThemeInflaterUtils.setActionImageDrawable(currentTheme,
							result, R.id.btn_drag_extract, R.drawable.ico_extract);
				}

				// Nine ids for the bar row. btn_multichoice, btn_action and btn_view_config sit at
				// indexes 3 to 5, and those are the entries whose kinds differ between the two
				// variants below.
				resId = new int[] { R.id.layout_action_bar,
						R.id.btn_app_title, R.id.text_title,
						R.id.btn_multichoice, R.id.btn_action,
						R.id.btn_view_config, R.id.btn_music_player,
						R.id.btn_notification, R.id.layout_color_strip };
				// An ImageButton multichoice view marks the icon-only bar, where indexes 3 to 5
				// get BUTTON. The text-button bar gives them TEXT_BUTTON_HEADER instead, so their
				// labels are styled too.
				if (result.findViewById(R.id.btn_multichoice) instanceof ImageButton) {
					kinds = new KIND[] { KIND.ACTION_BAR, KIND.BUTTON,
							KIND.TEXT_HEADER, KIND.BUTTON, KIND.BUTTON,
							KIND.BUTTON, KIND.BUTTON, KIND.BUTTON,
							KIND.COLOR_STRIP };
					// Only themes with customActionBarIcon swap the three bar icons; otherwise the
					// layout's own drawables stay.
					if (currentTheme.customActionBarIcon) {
						ThemeInflaterUtils
								.setActionBarImageDrawable(currentTheme,
										result, R.id.btn_multichoice,
										R.drawable.multichoice_dark);
						ThemeInflaterUtils
								.setActionBarImageDrawable(currentTheme,
										result, R.id.btn_action,
										R.drawable.more_dark);
						ThemeInflaterUtils
								.setActionBarImageDrawable(currentTheme,
										result, R.id.btn_view_config,
										R.drawable.view_dark);
					}
				} else {
					kinds = new KIND[] { KIND.ACTION_BAR, KIND.BUTTON,
							KIND.TEXT_HEADER, KIND.TEXT_BUTTON_HEADER,
							KIND.TEXT_BUTTON_HEADER, KIND.TEXT_BUTTON_HEADER,
							KIND.BUTTON, KIND.BUTTON, KIND.COLOR_STRIP };
					if (currentTheme.customActionBarIcon) {
						// Text buttons take the icon as a left compound drawable, so the label
						// stays beside it.
						ThemeInflaterUtils
								.setActionBarButtonDrawable(currentTheme,
										result, R.id.btn_multichoice,
										R.drawable.multichoice_dark);
						ThemeInflaterUtils.setActionBarButtonDrawable(
								currentTheme, result, R.id.btn_action,
								R.drawable.more_dark);
						ThemeInflaterUtils.setActionBarButtonDrawable(
								currentTheme, result, R.id.btn_view_config,
								R.drawable.view_dark);
					}
				}
			} else if (fragmentId == R.layout.fragment_bookmark) {
				// Eight ids pair with eight kinds. The title bar takes FILEPATH_NORMAL and the
				// empty-list text takes TEXT_SECONDARY.
				resId = new int[] { R.id.layout_title_bar, R.id.text_title,
						R.id.btn_toggle_fragment, R.id.text_multichoice_info,
						R.id.text_drop_hint,
						R.id.layout_vertical_fragment_divider,
						R.id.explorerview, R.id.text_empty };

				kinds = new KIND[] { KIND.FILEPATH_NORMAL, KIND.TEXT,
						KIND.BUTTON, KIND.TEXT, KIND.TEXT,
						KIND.VERTICAL_DIVIDER, KIND.EXPLORER_VIEW,
						KIND.TEXT_SECONDARY };

				((ImageButton) result.findViewById(R.id.btn_toggle_fragment))
						.setImageDrawable(currentTheme
								.getUiElementDrawable(R.drawable.btn_minimize));

			} else if (fragmentId == R.layout.fragment_collapse_holder) {
				// The collapse holder only needs its horizontal divider styled.
				resId = new int[] { R.id.layout_fragment_horizontal_divider };
				kinds = new KIND[] { KIND.HORIZONTAL_DIVIDER };

			} else if (fragmentId == R.layout.fragment_editor_text) {
				// The text editor has its own action bar: the bar, four buttons and the colour
				// strip, six entries in each array.
				resId = new int[] { R.id.layout_action_bar,
						R.id.btn_text_size_small, R.id.btn_text_size_large,
						R.id.btn_encoding, R.id.btn_save, R.id.layout_color_strip };
				kinds = new KIND[] { KIND.ACTION_BAR, KIND.BUTTON, KIND.BUTTON,
						KIND.BUTTON, KIND.BUTTON, KIND.COLOR_STRIP };
				// The same customActionBarIcon rule as the main action bar applies here to the
				// four editor buttons.
				if (currentTheme.customActionBarIcon) {
					ThemeInflaterUtils.setActionBarImageDrawable(currentTheme,
							result, R.id.btn_text_size_small,
							R.drawable.size_small);
					ThemeInflaterUtils.setActionBarImageDrawable(currentTheme,
							result, R.id.btn_text_size_large,
							R.drawable.size_large);
					ThemeInflaterUtils.setActionBarImageDrawable(currentTheme,
							result, R.id.btn_encoding, R.drawable.text_encoding);
					ThemeInflaterUtils.setActionBarImageDrawable(currentTheme,
							result, R.id.btn_save, R.drawable.save_dark);
				}
			} else if (fragmentId == R.layout.fragment_explorer_3
					|| fragmentId == R.layout.fragment_explorer_2
					|| fragmentId == R.layout.fragment_explorer) {
				// All three explorer layouts share these nine ids, so one pair of arrays covers
				// each of them.
				resId = new int[] { R.id.layout_file_path_root,
						R.id.view_file_path, R.id.text_multichoice_info,
						R.id.btn_expand_tool, R.id.btn_toggle_fragment,
						R.id.text_drop_hint, R.id.view_filter,
						R.id.layout_vertical_fragment_divider,
						R.id.explorerview };

				kinds = new KIND[] { KIND.FILEPATH_NORMAL, KIND.VIEW_FILEPATH,
						KIND.TEXT, KIND.BUTTON, KIND.BUTTON, KIND.TEXT,
						KIND.VIEW_FILTER, KIND.VERTICAL_DIVIDER,
						KIND.EXPLORER_VIEW };
				// customUiElement gates three swaps: the quick-browse background, the minimize
				// icon, and the top drawable of text_empty. text_empty is styled only here and is
				// not passed to setup.
				if (currentTheme.customUiElement) {
					result.findViewById(R.id.btn_show_quick_browse)
							.setBackgroundDrawable(
									currentTheme
											.getUiElementDrawable(R.drawable.btn_quick_browse));
					((ImageButton) result
							.findViewById(R.id.btn_toggle_fragment))
							.setImageDrawable(currentTheme
									.getUiElementDrawable(R.drawable.btn_minimize));
					((TextView) result.findViewById(R.id.text_empty))
							.setCompoundDrawablesWithIntrinsicBounds(null,
									currentTheme
											.getUiElementDrawable(R.drawable.empty),
									null, null);
				}
			} else if (fragmentId == R.layout.fragment_overview) {
				// The overview, its minimized form and the parent pager each pair one main view
				// with the toggle button. Each of them swaps in the minimize icon without checking
				// customUiElement.
				resId = new int[] { R.id.list_overview, R.id.btn_toggle_fragment };
				kinds = new KIND[] { KIND.EXPANDABLE_LIST, KIND.BUTTON };
				((ImageButton) result.findViewById(R.id.btn_toggle_fragment))
						.setImageDrawable(currentTheme
								.getUiElementDrawable(R.drawable.btn_minimize));
			} else if (fragmentId == R.layout.fragment_overview_minimized) {
				resId = new int[] { R.id.list_overview_mini, R.id.btn_toggle_fragment };
				kinds = new KIND[] { KIND.LIST, KIND.BUTTON };
				((ImageButton) result.findViewById(R.id.btn_toggle_fragment))
						.setImageDrawable(currentTheme
								.getUiElementDrawable(R.drawable.btn_minimize));
			} else if (fragmentId == R.layout.fragment_parent) {
				resId = new int[] { R.id.pager_indic, R.id.btn_toggle_fragment };
				kinds = new KIND[] { KIND.PAGER_INDIC, KIND.BUTTON };
				((ImageButton) result.findViewById(R.id.btn_toggle_fragment))
						.setImageDrawable(currentTheme
								.getUiElementDrawable(R.drawable.btn_minimize));
			} else if (fragmentId == R.layout.fragment_profile_ftp) {
				// The FTP profile has ten entries. All of them are labels styled as TEXT except
				// check_anonymous at the end, which takes CHECK_BOX.
				resId = new int[] { R.id.text_network_protocol_label,
						R.id.text_network_protocol,
						R.id.text_network_alias_label,
						R.id.text_network_address_label,
						R.id.text_network_example_label,
						R.id.text_network_example,
						R.id.text_network_transfer_mode_label,
						R.id.text_network_username_label,
						R.id.text_network_password_label, R.id.check_anonymous };
				kinds = new KIND[] { KIND.TEXT, KIND.TEXT, KIND.TEXT,
						KIND.TEXT, KIND.TEXT, KIND.TEXT, KIND.TEXT, KIND.TEXT,
						KIND.TEXT, KIND.CHECK_BOX };

			} else if (fragmentId == R.layout.fragment_profile_ftps) {
				// FTPS adds the connection mode label, which gives eleven entries with the check
				// box still last.
				resId = new int[] { R.id.text_network_protocol_label,
						R.id.text_network_protocol,
						R.id.text_network_alias_label,
						R.id.text_network_address_label,
						R.id.text_network_example_label,
						R.id.text_network_example,
						R.id.text_network_transfer_mode_label,
						R.id.text_network_connection_mode_label,
						R.id.text_network_username_label,
						R.id.text_network_password_label, R.id.check_anonymous };
				kinds = new KIND[] { KIND.TEXT, KIND.TEXT, KIND.TEXT,
						KIND.TEXT, KIND.TEXT, KIND.TEXT, KIND.TEXT, KIND.TEXT,
						KIND.TEXT, KIND.TEXT, KIND.CHECK_BOX };

			} else if (fragmentId == R.layout.fragment_profile_sftp) {
				// SFTP lists eight labels and no anonymous check box, so all eight kinds are TEXT.
				resId = new int[] { R.id.text_network_protocol_label,
						R.id.text_network_protocol,
						R.id.text_network_alias_label,
						R.id.text_network_address_label,
						R.id.text_network_example_label,
						R.id.text_network_example,
						R.id.text_network_username_label,
						R.id.text_network_password_label, };
				kinds = new KIND[] { KIND.TEXT, KIND.TEXT, KIND.TEXT,
						KIND.TEXT, KIND.TEXT, KIND.TEXT, KIND.TEXT, KIND.TEXT, };

			} else if (fragmentId == R.layout.fragment_profile_smb) {
				// SMB places check_anonymous at index 8 and the domain label after it, so kinds
				// has CHECK_BOX at index 8 followed by TEXT.
				resId = new int[] { R.id.text_network_protocol_label,
						R.id.text_network_protocol,
						R.id.text_network_alias_label,
						R.id.text_network_address_label,
						R.id.text_network_example_label,
						R.id.text_network_example,
						R.id.text_network_username_label,
						R.id.text_network_password_label, R.id.check_anonymous,
						R.id.text_network_domain_label };
				kinds = new KIND[] { KIND.TEXT, KIND.TEXT, KIND.TEXT,
						KIND.TEXT, KIND.TEXT, KIND.TEXT, KIND.TEXT, KIND.TEXT,
						KIND.CHECK_BOX, KIND.TEXT };
			} else if (fragmentId == R.layout.fragment_profile_webdav) {
				// WebDAV uses the same eight labels as SFTP.
				resId = new int[] { R.id.text_network_protocol_label,
						R.id.text_network_protocol,
						R.id.text_network_alias_label,
						R.id.text_network_address_label,
						R.id.text_network_example_label,
						R.id.text_network_example,
						R.id.text_network_username_label,
						R.id.text_network_password_label, };
				kinds = new KIND[] { KIND.TEXT, KIND.TEXT, KIND.TEXT,
						KIND.TEXT, KIND.TEXT, KIND.TEXT, KIND.TEXT, KIND.TEXT, };

			} else if (fragmentId == R.layout.fragment_search) {
				// Sixteen ids for the search screen. The three dividers around the rule and result
				// lists each take VERTICAL_DIVIDER, and the two lists take LIST.
				resId = new int[] { R.id.text_title, R.id.btn_more,
						R.id.btn_toggle_fragment,
						R.id.layout_vertical_fragment_divider,
						R.id.check_search_regex, R.id.check_search_directory,
						R.id.check_search_subdirectory,
						R.id.check_search_secure, R.id.text_search_extension_label,
						R.id.text_search_size_larger_label,
						R.id.text_search_size_smaller_label,
						R.id.layout_vertical_fragment_divider_1,
						R.id.list_search_rule,
						R.id.layout_vertical_fragment_divider_2,
						R.id.list_search_result, R.id.text_search_status };

				kinds = new KIND[] { KIND.TEXT, KIND.BUTTON, KIND.BUTTON,
						KIND.VERTICAL_DIVIDER, KIND.CHECK_BOX, KIND.CHECK_BOX,
						KIND.CHECK_BOX, KIND.CHECK_BOX,KIND.TEXT, KIND.TEXT,
						KIND.TEXT, KIND.VERTICAL_DIVIDER, KIND.LIST,
						KIND.VERTICAL_DIVIDER, KIND.LIST, KIND.TEXT, };

				// These four buttons take the quick-browse background whenever a theme is present.
				// Unlike the explorer branch, no customUiElement check applies here.
				result.findViewById(R.id.btn_search).setBackgroundDrawable(currentTheme.getUiElementDrawable(R.drawable.btn_quick_browse));
				result.findViewById(R.id.btn_change_dir).setBackgroundDrawable(currentTheme.getUiElementDrawable(R.drawable.btn_quick_browse));
				result.findViewById(R.id.btn_save_rule).setBackgroundDrawable(currentTheme.getUiElementDrawable(R.drawable.btn_quick_browse));
				result.findViewById(R.id.btn_search_again).setBackgroundDrawable(currentTheme.getUiElementDrawable(R.drawable.btn_quick_browse));
				
				((ImageButton) result.findViewById(R.id.btn_toggle_fragment))
						.setImageDrawable(currentTheme
								.getUiElementDrawable(R.drawable.btn_minimize));

			} else if (fragmentId == R.layout.fragment_viewer_code) {
				// Returning here skips the final setup, since resId and kinds are still null for
				// this layout.
				return result;
			} else {
				// Any other layout id falls back to the plain inflated view for the same reason.
				return result;
			}

			// One setup call serves every branch that did not return early. For the action bar
			// this is the second call, made with the bar-row arrays.
			currentTheme.setup(result, resId, kinds);
		}
		return result;
	}
}
