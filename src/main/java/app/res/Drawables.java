/*
 * Maps each drawable name to a fixed int identifier, held as public static final constants with no
 * methods, no state and no call order. Every value in the class lies between 0x7f070006 and
 * 0x7f0700c4, so the top sixteen bits are always 0x7f07 and only the low sixteen bits tell entries
 * apart. Callers read the fields directly. Each field is a compile-time constant, so the Java
 * compiler copies its value into every class that uses it, and a changed value only reaches code
 * that is recompiled.
 */
package app.res;

/**
 * Declaring the class final means it cannot be subclassed, and since every member is static,
 * nothing here depends on an instance.
 */
public final class Drawables {
  /**
   * Each trailing block comment is the hexadecimal form of the decimal value on the same line. For
   * example, 2131165190 is 0x7f070000 (2131165184) plus 6, which is 0x7f070006. When a value is
   * edited, its comment must be edited with it, because nothing checks that the two agree.
   */
  public static final int abc_ab_share_pack_mtrl_alpha = 2131165190; /* (0x7f070006) */

  public static final int abc_action_bar_item_background_material = 2131165191; /* (0x7f070007) */

  /**
   * The low sixteen bits jump from 0x0007 to 0x0009 here, but 0x0008 is not free:
   * abc_btn_borderless_material holds it near the end of the class. The fields are therefore not
   * in numeric order, and a new value must be checked against the whole list, not only its
   * neighbours.
   */
  public static final int abc_btn_check_material = 2131165193; /* (0x7f070009) */

  public static final int abc_btn_check_material_anim = 2131165194; /* (0x7f07000a) */

  public static final int abc_btn_check_to_on_mtrl_000 = 2131165195; /* (0x7f07000b) */

  public static final int abc_btn_check_to_on_mtrl_015 = 2131165196; /* (0x7f07000c) */

  /**
   * The same pattern repeats here: 0x000d is skipped between 0x000c and 0x000e and appears later
   * as abc_btn_colored_material.
   */
  public static final int abc_btn_default_mtrl_shape = 2131165198; /* (0x7f07000e) */

  public static final int abc_btn_radio_material = 2131165199; /* (0x7f07000f) */

  public static final int abc_btn_radio_material_anim = 2131165200; /* (0x7f070010) */

  public static final int abc_btn_radio_to_on_mtrl_000 = 2131165201; /* (0x7f070011) */

  public static final int abc_btn_radio_to_on_mtrl_015 = 2131165202; /* (0x7f070012) */

  public static final int abc_btn_switch_to_on_mtrl_00001 = 2131165203; /* (0x7f070013) */

  public static final int abc_btn_switch_to_on_mtrl_00012 = 2131165204; /* (0x7f070014) */

  public static final int abc_cab_background_internal_bg = 2131165205; /* (0x7f070015) */

  public static final int abc_cab_background_top_material = 2131165206; /* (0x7f070016) */

  public static final int abc_cab_background_top_mtrl_alpha = 2131165207; /* (0x7f070017) */

  public static final int abc_control_background_material = 2131165208; /* (0x7f070018) */

  /**
   * 0x0019 falls between 0x0018 and 0x001a and is held further down by
   * abc_dialog_material_background. Likewise 0x001c, skipped before 0x001d, is held by
   * abc_ic_arrow_drop_right_black_24dp.
   */
  public static final int abc_edit_text_material = 2131165210; /* (0x7f07001a) */

  public static final int abc_ic_ab_back_material = 2131165211; /* (0x7f07001b) */

  public static final int abc_ic_clear_material = 2131165213; /* (0x7f07001d) */

  public static final int abc_ic_commit_search_api_mtrl_alpha = 2131165214; /* (0x7f07001e) */

  public static final int abc_ic_go_search_api_material = 2131165215; /* (0x7f07001f) */

  public static final int abc_ic_menu_copy_mtrl_am_alpha = 2131165216; /* (0x7f070020) */

  public static final int abc_ic_menu_cut_mtrl_alpha = 2131165217; /* (0x7f070021) */

  public static final int abc_ic_menu_overflow_material = 2131165218; /* (0x7f070022) */

  public static final int abc_ic_menu_paste_mtrl_am_alpha = 2131165219; /* (0x7f070023) */

  public static final int abc_ic_menu_selectall_mtrl_alpha = 2131165220; /* (0x7f070024) */

  public static final int abc_ic_menu_share_mtrl_alpha = 2131165221; /* (0x7f070025) */

  public static final int abc_ic_search_api_material = 2131165222; /* (0x7f070026) */

  /**
   * From 0x0020 to 0x005b the low values run in unbroken steps of one, so each field in this run
   * is its predecessor plus 1. For example, 2131165223 here is 2131165222 plus 1, which is hex
   * 0x0027 after 0x0026.
   */
  public static final int abc_ic_star_black_16dp = 2131165223; /* (0x7f070027) */

  public static final int abc_ic_star_black_36dp = 2131165224; /* (0x7f070028) */

  public static final int abc_ic_star_black_48dp = 2131165225; /* (0x7f070029) */

  public static final int abc_ic_star_half_black_16dp = 2131165226; /* (0x7f07002a) */

  public static final int abc_ic_star_half_black_36dp = 2131165227; /* (0x7f07002b) */

  public static final int abc_ic_star_half_black_48dp = 2131165228; /* (0x7f07002c) */

  public static final int abc_ic_voice_search_api_material = 2131165229; /* (0x7f07002d) */

  public static final int abc_item_background_holo_dark = 2131165230; /* (0x7f07002e) */

  public static final int abc_item_background_holo_light = 2131165231; /* (0x7f07002f) */

  public static final int abc_list_divider_material = 2131165232; /* (0x7f070030) */

  public static final int abc_list_divider_mtrl_alpha = 2131165233; /* (0x7f070031) */

  public static final int abc_list_focused_holo = 2131165234; /* (0x7f070032) */

  public static final int abc_list_longpressed_holo = 2131165235; /* (0x7f070033) */

  public static final int abc_list_pressed_holo_dark = 2131165236; /* (0x7f070034) */

  public static final int abc_list_pressed_holo_light = 2131165237; /* (0x7f070035) */

  public static final int abc_list_selector_background_transition_holo_dark = 2131165238; /* (0x7f070036) */

  public static final int abc_list_selector_background_transition_holo_light = 2131165239; /* (0x7f070037) */

  public static final int abc_list_selector_disabled_holo_dark = 2131165240; /* (0x7f070038) */

  public static final int abc_list_selector_disabled_holo_light = 2131165241; /* (0x7f070039) */

  public static final int abc_list_selector_holo_dark = 2131165242; /* (0x7f07003a) */

  public static final int abc_list_selector_holo_light = 2131165243; /* (0x7f07003b) */

  public static final int abc_menu_hardkey_panel_mtrl_mult = 2131165244; /* (0x7f07003c) */

  public static final int abc_popup_background_mtrl_mult = 2131165245; /* (0x7f07003d) */

  public static final int abc_ratingbar_indicator_material = 2131165246; /* (0x7f07003e) */

  public static final int abc_ratingbar_material = 2131165247; /* (0x7f07003f) */

  public static final int abc_ratingbar_small_material = 2131165248; /* (0x7f070040) */

  public static final int abc_scrubber_control_off_mtrl_alpha = 2131165249; /* (0x7f070041) */

  public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131165250; /* (0x7f070042) */

  public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131165251; /* (0x7f070043) */

  public static final int abc_scrubber_primary_mtrl_alpha = 2131165252; /* (0x7f070044) */

  public static final int abc_scrubber_track_mtrl_alpha = 2131165253; /* (0x7f070045) */

  public static final int abc_seekbar_thumb_material = 2131165254; /* (0x7f070046) */

  public static final int abc_seekbar_tick_mark_material = 2131165255; /* (0x7f070047) */

  public static final int abc_seekbar_track_material = 2131165256; /* (0x7f070048) */

  public static final int abc_spinner_mtrl_am_alpha = 2131165257; /* (0x7f070049) */

  public static final int abc_spinner_textfield_background_material = 2131165258; /* (0x7f07004a) */

  public static final int abc_switch_thumb_material = 2131165259; /* (0x7f07004b) */

  public static final int abc_switch_track_mtrl_alpha = 2131165260; /* (0x7f07004c) */

  public static final int abc_tab_indicator_material = 2131165261; /* (0x7f07004d) */

  public static final int abc_tab_indicator_mtrl_alpha = 2131165262; /* (0x7f07004e) */

  public static final int abc_text_cursor_material = 2131165263; /* (0x7f07004f) */

  public static final int abc_text_select_handle_left_mtrl_dark = 2131165264; /* (0x7f070050) */

  public static final int abc_text_select_handle_left_mtrl_light = 2131165265; /* (0x7f070051) */

  public static final int abc_text_select_handle_middle_mtrl_dark = 2131165266; /* (0x7f070052) */

  public static final int abc_text_select_handle_middle_mtrl_light = 2131165267; /* (0x7f070053) */

  public static final int abc_text_select_handle_right_mtrl_dark = 2131165268; /* (0x7f070054) */

  public static final int abc_text_select_handle_right_mtrl_light = 2131165269; /* (0x7f070055) */

  public static final int abc_textfield_activated_mtrl_alpha = 2131165270; /* (0x7f070056) */

  public static final int abc_textfield_default_mtrl_alpha = 2131165271; /* (0x7f070057) */

  public static final int abc_textfield_search_activated_mtrl_alpha = 2131165272; /* (0x7f070058) */

  public static final int abc_textfield_search_default_mtrl_alpha = 2131165273; /* (0x7f070059) */

  public static final int abc_textfield_search_material = 2131165274; /* (0x7f07005a) */

  public static final int abc_vector_test = 2131165275; /* (0x7f07005b) */

  /**
   * After abc_vector_test at 0x005b the next value is 0x005e, so no field in this class uses
   * 0x005c or 0x005d. The run that follows then climbs by one up to 0x0065.
   */
  public static final int btn_checkbox_checked_mtrl = 2131165278; /* (0x7f07005e) */

  public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 2131165279; /* (0x7f07005f) */

  public static final int btn_checkbox_unchecked_mtrl = 2131165280; /* (0x7f070060) */

  public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 2131165281; /* (0x7f070061) */

  public static final int btn_radio_off_mtrl = 2131165282; /* (0x7f070062) */

  public static final int btn_radio_off_to_on_mtrl_animation = 2131165283; /* (0x7f070063) */

  public static final int btn_radio_on_mtrl = 2131165284; /* (0x7f070064) */

  public static final int btn_radio_on_to_off_mtrl_animation = 2131165285; /* (0x7f070065) */

  /**
   * The sequence jumps from 0x0065 to 0x00b5, leaving 0x4f (79) low values unused by any field
   * here, and then continues by one through 0x00c0.
   */
  public static final int notification_action_background = 2131165365; /* (0x7f0700b5) */

  public static final int notification_bg = 2131165366; /* (0x7f0700b6) */

  public static final int notification_bg_low = 2131165367; /* (0x7f0700b7) */

  public static final int notification_bg_low_normal = 2131165368; /* (0x7f0700b8) */

  public static final int notification_bg_low_pressed = 2131165369; /* (0x7f0700b9) */

  public static final int notification_bg_normal = 2131165370; /* (0x7f0700ba) */

  public static final int notification_bg_normal_pressed = 2131165371; /* (0x7f0700bb) */

  public static final int notification_icon_background = 2131165372; /* (0x7f0700bc) */

  public static final int notification_template_icon_bg = 2131165373; /* (0x7f0700bd) */

  public static final int notification_template_icon_low_bg = 2131165374; /* (0x7f0700be) */

  public static final int notification_tile_bg = 2131165375; /* (0x7f0700bf) */

  public static final int notify_panel_notification_icon_bg = 2131165376; /* (0x7f0700c0) */

  /**
   * 0x00c1 and 0x00c2 are skipped, and the next field's 0x00c4 (2131165380) is the highest value
   * in the class.
   */
  public static final int tooltip_frame_dark = 2131165379; /* (0x7f0700c3) */

  public static final int tooltip_frame_light = 2131165380; /* (0x7f0700c4) */

  /**
   * These four fields fill the gaps left earlier in the list: 0x0008, 0x000d, 0x0019 and 0x001c.
   * With them, every low value from 0x0006 to 0x005b is taken, and no two fields in the class
   * share a value.
   */
  public static final int abc_btn_borderless_material = 2131165192; /* (0x7f070008) */

  public static final int abc_btn_colored_material = 2131165197; /* (0x7f07000d) */

  public static final int abc_dialog_material_background = 2131165209; /* (0x7f070019) */

  /**
   * This is the last field; its value 2131165212 is 0x7f070000 plus 28, which matches the
   * 0x7f07001c in its comment.
   */
  public static final int abc_ic_arrow_drop_right_black_24dp = 2131165212; /* (0x7f07001c) */
}
