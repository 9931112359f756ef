/*
 * Maps string names to fixed int identifiers held as compile-time constants, with no methods or
 * state, and every value carries the high sixteen bits 0x7f0e. The compiler copies each value into
 * its callers, so an edit here takes effect only after those callers are recompiled.
 */
package app.res;

public final class Strings {
  /**
   * 2131623936 is exactly 0x7f0e0000 (2130706432 plus 917504), the lowest value in the class. Each
   * trailing hex comment restates its own line's value.
   */
  public static final int abc_action_bar_home_description = 2131623936; /* (0x7f0e0000) */

  public static final int abc_action_menu_overflow_description = 2131623938; /* (0x7f0e0002) */

  public static final int abc_action_mode_done = 2131623939; /* (0x7f0e0003) */

  public static final int abc_activity_chooser_view_see_all = 2131623940; /* (0x7f0e0004) */

  public static final int abc_activitychooserview_choose_application = 2131623941; /* (0x7f0e0005) */

  public static final int abc_capital_off = 2131623942; /* (0x7f0e0006) */

  public static final int abc_capital_on = 2131623943; /* (0x7f0e0007) */

  public static final int abc_search_hint = 2131623954; /* (0x7f0e0012) */

  public static final int abc_searchview_description_clear = 2131623955; /* (0x7f0e0013) */

  public static final int abc_searchview_description_query = 2131623956; /* (0x7f0e0014) */

  public static final int abc_searchview_description_submit = 2131623958; /* (0x7f0e0016) */

  public static final int abc_searchview_description_voice = 2131623959; /* (0x7f0e0017) */

  public static final int abc_shareactionprovider_share_with = 2131623960; /* (0x7f0e0018) */

  public static final int abc_shareactionprovider_share_with_application = 2131623961; /* (0x7f0e0019) */

  public static final int abc_toolbar_collapse_description = 2131623962; /* (0x7f0e001a) */

  /**
   * Low values jump from 0x001a to 0x008d here, and no field in the class uses 0x008e, which falls
   * between this field and the next.
   */
  public static final int search_menu_title = 2131624077; /* (0x7f0e008d) */

  public static final int status_bar_notification_info_overflow = 2131624079; /* (0x7f0e008f) */

  /**
   * The remaining fields fill 0x0001, 0x0008 through 0x0011, and 0x0015. Together with the fields
   * above, every low value from 0x0000 to 0x001a is taken exactly once.
   */
  public static final int abc_action_bar_up_description = 2131623937; /* (0x7f0e0001) */

  public static final int abc_menu_alt_shortcut_label = 2131623944; /* (0x7f0e0008) */

  public static final int abc_menu_ctrl_shortcut_label = 2131623945; /* (0x7f0e0009) */

  public static final int abc_menu_delete_shortcut_label = 2131623946; /* (0x7f0e000a) */

  public static final int abc_menu_enter_shortcut_label = 2131623947; /* (0x7f0e000b) */

  public static final int abc_menu_function_shortcut_label = 2131623948; /* (0x7f0e000c) */

  public static final int abc_menu_meta_shortcut_label = 2131623949; /* (0x7f0e000d) */

  public static final int abc_menu_shift_shortcut_label = 2131623950; /* (0x7f0e000e) */

  public static final int abc_menu_space_shortcut_label = 2131623951; /* (0x7f0e000f) */

  public static final int abc_menu_sym_shortcut_label = 2131623952; /* (0x7f0e0010) */

  public static final int abc_prepend_shortcut_label = 2131623953; /* (0x7f0e0011) */

  public static final int abc_searchview_description_search = 2131623957; /* (0x7f0e0015) */
}
