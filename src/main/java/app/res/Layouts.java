/*
 * Maps layout names to fixed int identifiers as compile-time constants, with no methods or state.
 * Every value has the high sixteen bits 0x7f0b and a low part from 0x0000 to 0x0064. As with any
 * static final int, the compiler copies the value into callers, so changing one requires
 * recompiling the code that uses it.
 */
package app.res;

public final class Layouts {
  /**
   * The first value is exactly 0x7f0b0000: 2130706432 plus 0xb0000 (720896) gives 2131427328. Each
   * trailing comment is the hex form of its own line's decimal value.
   */
  public static final int abc_action_bar_title_item = 2131427328; /* (0x7f0b0000) */

  public static final int abc_action_bar_up_container = 2131427329; /* (0x7f0b0001) */

  public static final int abc_action_menu_layout = 2131427331; /* (0x7f0b0003) */

  public static final int abc_action_mode_bar = 2131427332; /* (0x7f0b0004) */

  public static final int abc_action_mode_close_item_material = 2131427333; /* (0x7f0b0005) */

  public static final int abc_activity_chooser_view = 2131427334; /* (0x7f0b0006) */

  public static final int abc_activity_chooser_view_list_item = 2131427335; /* (0x7f0b0007) */

  public static final int abc_alert_dialog_button_bar_material = 2131427336; /* (0x7f0b0008) */

  public static final int abc_alert_dialog_material = 2131427337; /* (0x7f0b0009) */

  public static final int abc_alert_dialog_title_material = 2131427338; /* (0x7f0b000a) */

  public static final int abc_dialog_title_material = 2131427340; /* (0x7f0b000c) */

  public static final int abc_list_menu_item_layout = 2131427344; /* (0x7f0b0010) */

  public static final int abc_screen_content_include = 2131427348; /* (0x7f0b0014) */

  public static final int abc_select_dialog_material = 2131427354; /* (0x7f0b001a) */

  /**
   * The order breaks up here: values skip from 0x001a to 0x001f and then from 0x001f to 0x005b.
   * Most low values skipped so far, such as 0x0002 and 0x000b, reappear in the second half of the
   * class.
   */
  public static final int custom_dialog = 2131427359; /* (0x7f0b001f) */

  public static final int notification_action = 2131427419; /* (0x7f0b005b) */

  public static final int notification_action_tombstone = 2131427420; /* (0x7f0b005c) */

  public static final int notification_template_custom_big = 2131427421; /* (0x7f0b005d) */

  public static final int notification_template_icon_group = 2131427422; /* (0x7f0b005e) */

  public static final int notification_template_part_chronometer = 2131427423; /* (0x7f0b005f) */

  public static final int notification_template_part_time = 2131427424; /* (0x7f0b0060) */

  public static final int select_dialog_item_material = 2131427425; /* (0x7f0b0061) */

  public static final int select_dialog_multichoice_material = 2131427426; /* (0x7f0b0062) */

  public static final int select_dialog_singlechoice_material = 2131427427; /* (0x7f0b0063) */

  /**
   * From here on, no field repeats a value from above; each fills a gap left earlier. The 0x0064
   * on support_simple_spinner_dropdown_item is the largest value in the class.
   */
  public static final int abc_action_menu_item_layout = 2131427330; /* (0x7f0b0002) */

  public static final int abc_cascading_menu_item_layout = 2131427339; /* (0x7f0b000b) */

  public static final int abc_expanded_menu_layout = 2131427341; /* (0x7f0b000d) */

  public static final int abc_list_menu_item_icon = 2131427343; /* (0x7f0b000f) */

  public static final int abc_list_menu_item_radio = 2131427345; /* (0x7f0b0011) */

  public static final int abc_popup_menu_header_item_layout = 2131427346; /* (0x7f0b0012) */

  public static final int abc_popup_menu_item_layout = 2131427347; /* (0x7f0b0013) */

  public static final int abc_screen_simple = 2131427349; /* (0x7f0b0015) */

  public static final int abc_screen_toolbar = 2131427351; /* (0x7f0b0017) */

  public static final int abc_search_dropdown_item_icons_2line = 2131427352; /* (0x7f0b0018) */

  public static final int abc_search_view = 2131427353; /* (0x7f0b0019) */

  public static final int abc_tooltip = 2131427355; /* (0x7f0b001b) */

  public static final int support_simple_spinner_dropdown_item = 2131427428; /* (0x7f0b0064) */

  public static final int abc_list_menu_item_checkbox = 2131427342; /* (0x7f0b000e) */

  /**
   * This final field's 0x0016 sits numerically between 0x0015 and 0x0017, even though it is listed
   * last.
   */
  public static final int abc_screen_simple_overlay_action_mode = 2131427350; /* (0x7f0b0016) */
}
