/*
 * Holds int identifiers for dimension resources as named constants, so code can refer to each
 * value by name instead of by a literal number. Most fields get their value right where they are
 * declared. A few are declared without a value and get it in the static block at the end of the
 * class. Read in declaration order, all values rise strictly and none repeats. The block-assigned
 * fields fill the holes that the inline values leave in that sequence.
 */
package app.res;

/**
 * The class is final and has only static members, so it is used purely for its constants and never
 * subclassed. When adding an entry, keep its value unique and in the ascending order the fields
 * already follow. Another field with the same number would be indistinguishable wherever these ids
 * are compared.
 */
public final class DimenIds {
	/**
	 * Fields like this one, with a constant initializer, are compile-time constants. Java copies
	 * their values into every class that reads them at compile time. Changing a value here
	 * therefore takes effect in other classes only after those classes are recompiled.
	 */
	public static final int abc_action_bar_content_inset_material = 0x7f060579;
	public static final int abc_action_bar_content_inset_with_nav = 0x7f06057a;
	public static final int abc_action_bar_default_height_material = 0x7f06057b;
	public static final int abc_action_bar_default_padding_end_material = 0x7f06057c;
	public static final int abc_action_bar_default_padding_start_material = 0x7f06057d;
	public static final int abc_action_bar_elevation_material = 0x7f06057e;
	public static final int abc_action_bar_icon_vertical_padding_material = 0x7f06057f;
	public static final int abc_action_bar_overflow_padding_end_material = 0x7f060580;
	public static final int abc_action_bar_overflow_padding_start_material = 0x7f060581;

	/**
	 * This blank final has no initializer, so it is not a compile-time constant. Its value is read
	 * from the field at run time rather than copied into callers. It cannot serve as a switch case
	 * label or an annotation argument. The compiler requires exactly one assignment to it, which
	 * the static block makes.
	 */
	public static final int abc_action_bar_stacked_max_height;

	public static final int abc_action_bar_stacked_tab_max_width;
	/**
	 * Inline values resume at 0x7f060584, because the two blank finals above take 0x7f060582 and
	 * 0x7f060583 in the static block.
	 */
	public static final int abc_action_bar_subtitle_bottom_margin_material = 0x7f060584;
	public static final int abc_action_bar_subtitle_top_margin_material = 0x7f060585;
	public static final int abc_action_button_min_height_material = 0x7f060586;
	public static final int abc_action_button_min_width_material = 0x7f060587;
	public static final int abc_action_button_min_width_overflow_material = 0x7f060588;
	public static final int abc_alert_dialog_button_bar_height = 0x7f060589;
	public static final int abc_alert_dialog_button_dimen = 0x7f06058a;
	public static final int abc_button_inset_horizontal_material = 0x7f06058b;
	public static final int abc_button_inset_vertical_material = 0x7f06058c;
	public static final int abc_button_padding_horizontal_material = 0x7f06058d;
	public static final int abc_button_padding_vertical_material = 0x7f06058e;

	/**
	 * This field and the next are the second pair of blank finals. The static block gives them
	 * 0x7f06058f and 0x7f060590, between 0x7f06058e above and 0x7f060591 below.
	 */
	public static final int abc_cascading_menus_min_smallest_width;

	public static final int abc_config_prefDialogWidth;
	public static final int abc_control_corner_material = 0x7f060591;
	public static final int abc_control_inset_material = 0x7f060592;
	public static final int abc_control_padding_material = 0x7f060593;
	public static final int abc_dialog_corner_radius_material = 0x7f060594;
	public static final int abc_dialog_fixed_height_major = 0x7f060595;
	public static final int abc_dialog_fixed_height_minor = 0x7f060596;
	public static final int abc_dialog_fixed_width_major = 0x7f060597;
	public static final int abc_dialog_fixed_width_minor = 0x7f060598;
	public static final int abc_dialog_list_padding_bottom_no_buttons = 0x7f060599;
	public static final int abc_dialog_list_padding_top_no_title = 0x7f06059a;
	public static final int abc_dialog_min_width_major = 0x7f06059b;
	public static final int abc_dialog_min_width_minor = 0x7f06059c;
	public static final int abc_dialog_padding_material = 0x7f06059d;
	public static final int abc_dialog_padding_top_material = 0x7f06059e;
	public static final int abc_dialog_title_divider_material = 0x7f06059f;
	public static final int abc_disabled_alpha_material_dark = 0x7f0605a0;
	public static final int abc_disabled_alpha_material_light = 0x7f0605a1;

	/**
	 * The dropdown icon width and left padding are block-assigned 0x7f0605a2 and 0x7f0605a3. This
	 * closes the run from 0x7f0605a1 to 0x7f0605a4.
	 */
	public static final int abc_dropdownitem_icon_width;

	public static final int abc_dropdownitem_text_padding_left;
	public static final int abc_dropdownitem_text_padding_right = 0x7f0605a4;
	public static final int abc_edit_text_inset_bottom_material = 0x7f0605a5;
	public static final int abc_edit_text_inset_horizontal_material = 0x7f0605a6;
	public static final int abc_edit_text_inset_top_material = 0x7f0605a7;
	public static final int abc_floating_window_z = 0x7f0605a8;
	public static final int abc_list_item_height_large_material = 0x7f0605a9;
	public static final int abc_list_item_height_material = 0x7f0605aa;
	public static final int abc_list_item_height_small_material = 0x7f0605ab;
	public static final int abc_list_item_padding_horizontal_material = 0x7f0605ac;
	public static final int abc_panel_menu_list_width = 0x7f0605ad;
	public static final int abc_progress_bar_height_material = 0x7f0605ae;

	/**
	 * The two search-view sizes are block-assigned 0x7f0605af and 0x7f0605b0, between the inline
	 * 0x7f0605ae and 0x7f0605b1.
	 */
	public static final int abc_search_view_preferred_height;

	public static final int abc_search_view_preferred_width;
	public static final int abc_seekbar_track_background_height_material = 0x7f0605b1;
	public static final int abc_seekbar_track_progress_height_material = 0x7f0605b2;
	public static final int abc_select_dialog_padding_start_material = 0x7f0605b3;
	public static final int abc_switch_padding = 0x7f0605b4;
	public static final int abc_text_size_body_1_material = 0x7f0605b5;
	public static final int abc_text_size_body_2_material = 0x7f0605b6;
	public static final int abc_text_size_button_material = 0x7f0605b7;
	public static final int abc_text_size_caption_material = 0x7f0605b8;
	public static final int abc_text_size_display_1_material = 0x7f0605b9;
	public static final int abc_text_size_display_2_material = 0x7f0605ba;
	public static final int abc_text_size_display_3_material = 0x7f0605bb;
	public static final int abc_text_size_display_4_material = 0x7f0605bc;
	public static final int abc_text_size_headline_material = 0x7f0605bd;
	public static final int abc_text_size_large_material = 0x7f0605be;
	public static final int abc_text_size_medium_material = 0x7f0605bf;
	public static final int abc_text_size_menu_header_material = 0x7f0605c0;
	public static final int abc_text_size_menu_material = 0x7f0605c1;
	public static final int abc_text_size_small_material = 0x7f0605c2;
	public static final int abc_text_size_subhead_material = 0x7f0605c3;
	public static final int abc_text_size_subtitle_material_toolbar = 0x7f0605c4;
	public static final int abc_text_size_title_material = 0x7f0605c5;
	public static final int abc_text_size_title_material_toolbar = 0x7f0605c6;
	/**
	 * The sequence skips from 0x7f0605c6 to 0x7f0605ca here. Those in-between values belong to no
	 * field in this class.
	 */
	public static final int compat_button_inset_horizontal_material = 0x7f0605ca;
	public static final int compat_button_inset_vertical_material = 0x7f0605cb;
	public static final int compat_button_padding_horizontal_material = 0x7f0605cc;
	public static final int compat_button_padding_vertical_material = 0x7f0605cd;
	public static final int compat_control_corner_material = 0x7f0605ce;
	public static final int compat_notification_large_icon_max_height = 0x7f0605cf;
	public static final int compat_notification_large_icon_max_width = 0x7f0605d0;
	/**
	 * Another jump, from 0x7f0605d0 to 0x7f0605fd. The ascending order still holds across the gap.
	 */
	public static final int disabled_alpha_material_dark = 0x7f0605fd;
	public static final int disabled_alpha_material_light = 0x7f0605fe;
	public static final int highlight_alpha_material_colored = 0x7f060602;
	public static final int highlight_alpha_material_dark = 0x7f060603;
	public static final int highlight_alpha_material_light = 0x7f060604;
	public static final int hint_alpha_material_dark = 0x7f060605;
	public static final int hint_alpha_material_light = 0x7f060606;
	public static final int hint_pressed_alpha_material_dark = 0x7f060607;
	public static final int hint_pressed_alpha_material_light = 0x7f060608;
	/**
	 * The notification entries start at 0x7f06063c after a further skip from 0x7f060608. From here
	 * to the end the values run contiguously.
	 */
	public static final int notification_action_icon_size = 0x7f06063c;
	public static final int notification_action_text_size = 0x7f06063d;
	public static final int notification_big_circle_margin = 0x7f06063e;
	public static final int notification_content_margin_start = 0x7f06063f;
	public static final int notification_large_icon_height = 0x7f060640;
	public static final int notification_large_icon_width = 0x7f060641;
	public static final int notification_main_column_padding_top = 0x7f060642;
	public static final int notification_media_narrow_margin = 0x7f060643;
	public static final int notification_right_icon_size = 0x7f060644;
	public static final int notification_right_side_padding_top = 0x7f060645;
	public static final int notification_small_icon_background_padding = 0x7f060646;
	public static final int notification_small_icon_size_as_large = 0x7f060647;
	public static final int notification_subtext_size = 0x7f060648;
	public static final int notification_top_pad = 0x7f060649;
	public static final int notification_top_pad_large_text = 0x7f06064a;
	public static final int tooltip_corner_radius = 0x7f06064b;
	public static final int tooltip_horizontal_padding = 0x7f06064c;
	public static final int tooltip_margin = 0x7f06064d;

	/**
	 * These two tooltip anchor fields are blank finals. The static block fills them with
	 * 0x7f06064e and 0x7f06064f, just before the inline 0x7f060650.
	 */
	public static final int tooltip_precise_anchor_extra_offset ;

	public static final int tooltip_precise_anchor_threshold ;
	public static final int tooltip_vertical_padding = 0x7f060650;

	/**
	 * The last two blank finals take 0x7f060651 and 0x7f060652. These are the two highest values
	 * in the class.
	 */
	public static final int tooltip_y_offset_non_touch ;

	public static final int tooltip_y_offset_touch ;

	static {
		// This block runs once, when the class is initialized, and assigns each blank final
		// exactly once. Removing a line, or assigning a field twice, is a compile error. Code that
		// reads these fields during a circular class initialization, before this block has run,
		// sees 0 for them. The inline constants do not have this problem.
		abc_action_bar_stacked_max_height = 0x7f060582;
		abc_action_bar_stacked_tab_max_width = 0x7f060583;
		abc_cascading_menus_min_smallest_width = 0x7f06058f;
		abc_config_prefDialogWidth = 0x7f060590;
		// These values keep the same numeric order as the field declarations. That order makes it
		// easy to check that no value collides with an inline constant.
		abc_dropdownitem_icon_width = 0x7f0605a2;
		abc_dropdownitem_text_padding_left = 0x7f0605a3;
		abc_search_view_preferred_height = 0x7f0605af;
		abc_search_view_preferred_width = 0x7f0605b0;
		// The tooltip values come last, matching the position of their fields at the end of the
		// class.
		tooltip_precise_anchor_extra_offset = 0x7f06064e;
		tooltip_precise_anchor_threshold = 0x7f06064f;
		tooltip_y_offset_non_touch = 0x7f060651;
		tooltip_y_offset_touch = 0x7f060652;
	}
}
