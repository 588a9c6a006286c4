/*
 * Maps layout resource ids and view tags to generated binding objects, and maps binding-field ids
 * back to their names. getDataBinder picks the binding for a layout id, and getLayoutId turns a
 * root view's tag string into that id. The fragment_single_channel layout has four configuration
 * variants that share one id, so the tag string alone decides which implementation is built. Every
 * string match switches first on the string's hashCode and then confirms with equals. A case is
 * taken only when both the hash and the full text agree.
 */
package android.databinding;

import android.view.View;

import de.gartetix.vaccc.databinding.ActivityBentoboxInfoBinding;
import de.gartetix.vaccc.databinding.ActivityMainBinding;
import de.gartetix.vaccc.databinding.ActivitySingleChannelBinding;
import de.gartetix.vaccc.databinding.FragmentDevicesBinding;
import de.gartetix.vaccc.databinding.FragmentHelpBinding;
import de.gartetix.vaccc.databinding.FragmentSingleChannelBindingImpl;
import de.gartetix.vaccc.databinding.FragmentSingleChannelBindingLandImpl;
import de.gartetix.vaccc.databinding.FragmentSingleChannelBindingSw600dpImpl;
import de.gartetix.vaccc.databinding.FragmentSingleChannelBindingSw600dpLandImpl;
import de.gartetix.vaccc.databinding.LayoutNavigationBinding;
import de.gartetix.vaccc.databinding.ToolbarMainBinding;

class DataBinderMapper {

  final static int TARGET_MIN_SDK = 16;

  public DataBinderMapper() {
  }

  /**
   * For most layouts the work goes to that binding's static bind method. For the single-channel
   * fragment, the view's tag selects one of four implementation classes. A layout id with no case
   * falls through and returns null.
   */
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
    ViewDataBinding binding = null;
    switch (layoutId) {
        case de.gartetix.vaccc.R.layout.activity_bentobox_info  :
          return ActivityBentoboxInfoBinding.bind(view, bindingComponent);
        case de.gartetix.vaccc.R.layout.activity_main  :
          return ActivityMainBinding.bind(view, bindingComponent);
        case de.gartetix.vaccc.R.layout.activity_single_channel  :
          return ActivitySingleChannelBinding.bind(view, bindingComponent);
        case de.gartetix.vaccc.R.layout.fragment_devices  :
          return FragmentDevicesBinding.bind(view, bindingComponent);
        case de.gartetix.vaccc.R.layout.fragment_help  :
          return FragmentHelpBinding.bind(view, bindingComponent);
        case de.gartetix.vaccc.R.layout.fragment_single_channel  :
          // A tag is required here because the four variants have the same layout id and only the
          // tag tells them apart. A missing tag throws instead of returning null.
          final Object tag = view.getTag();
          if(tag == null) {
            throw new java.lang.RuntimeException("view must have a tag");
          }
          // The hash only narrows the choice to one case. The equals check still rejects a
          // different string that happens to share the hash, which then breaks out to the
          // exception below.
          switch(tag.hashCode()) {
            case 1794031655: {
              if(tag.equals("layout/fragment_single_channel_0")) {
                return new FragmentSingleChannelBindingImpl(bindingComponent, view);
              }
              break;
            }
            case -196702728: {
              if(tag.equals("layout-sw600dp/fragment_single_channel_0")) {
                return new FragmentSingleChannelBindingSw600dpImpl(bindingComponent, view);
              }
              break;
            }
            case -638257286: {
              if(tag.equals("layout-sw600dp-land/fragment_single_channel_0")) {
                return new FragmentSingleChannelBindingSw600dpLandImpl(bindingComponent, view);
              }
              break;
            }
            case -288372053: {
              if(tag.equals("layout-land/fragment_single_channel_0")) {
                return new FragmentSingleChannelBindingLandImpl(bindingComponent, view);
              }
              break;
            }
          }
          // This is reached by any tag other than the four variant strings, for example one ending
          // in "_1" or one from a different layout folder.
          throw new java.lang.IllegalArgumentException("The tag for fragment_single_channel is invalid. Received: " + tag);
        case de.gartetix.vaccc.R.layout.layout_navigation  :
          return LayoutNavigationBinding.bind(view, bindingComponent);
        case de.gartetix.vaccc.R.layout.toolbar_main  :
          return ToolbarMainBinding.bind(view, bindingComponent);
      }
    // Only an unmatched layout id gets here, since every matched case returns or throws, so the
    // result here is null.
    return binding;
  }

  ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] view, int layoutId) {
    return null;
  }

  /**
   * This does the reverse of getDataBinder. It returns 0 for a null tag and for any unknown tag,
   * so callers must treat 0 as "no layout".
   */
  int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    final int code = tag.hashCode();
    switch(code) {
      case -1960026962: {
        if(tag.equals("layout/activity_bentobox_info_0")) {
          return de.gartetix.vaccc.R.layout.activity_bentobox_info;
        }
        break;
      }
      case 423753077: {
        if(tag.equals("layout/activity_main_0")) {
          return de.gartetix.vaccc.R.layout.activity_main;
        }
        break;
      }
      case 1499424072: {
        if(tag.equals("layout/activity_single_channel_0")) {
          return de.gartetix.vaccc.R.layout.activity_single_channel;
        }
        break;
      }
      case -1324060380: {
        if(tag.equals("layout/fragment_devices_0")) {
          return de.gartetix.vaccc.R.layout.fragment_devices;
        }
        break;
      }
      case -1125248356: {
        if(tag.equals("layout/fragment_help_0")) {
          return de.gartetix.vaccc.R.layout.fragment_help;
        }
        break;
      }
      // These four cases all return the same fragment_single_channel id. The variant is chosen
      // later from the tag in getDataBinder.
      case 1794031655: {
        if(tag.equals("layout/fragment_single_channel_0")) {
          return de.gartetix.vaccc.R.layout.fragment_single_channel;
        }
        break;
      }
      case -196702728: {
        if(tag.equals("layout-sw600dp/fragment_single_channel_0")) {
          return de.gartetix.vaccc.R.layout.fragment_single_channel;
        }
        break;
      }
      case -638257286: {
        if(tag.equals("layout-sw600dp-land/fragment_single_channel_0")) {
          return de.gartetix.vaccc.R.layout.fragment_single_channel;
        }
        break;
      }
      case -288372053: {
        if(tag.equals("layout-land/fragment_single_channel_0")) {
          return de.gartetix.vaccc.R.layout.fragment_single_channel;
        }
        break;
      }
      case -1121885867: {
        if(tag.equals("layout/layout_navigation_0")) {
          return de.gartetix.vaccc.R.layout.layout_navigation;
        }
        break;
      }
      case 1472312819: {
        if(tag.equals("layout/toolbar_main_0")) {
          return de.gartetix.vaccc.R.layout.toolbar_main;
        }
        break;
      }
    }
    return 0;
  }

  /**
   * The id is used directly as an index into sKeys. For example, 3 gives "viewModel", while -1 or
   * 4 fail the bounds check and return null.
   */
  String convertBrIdToString(int id) {
    if (id < 0 || id >= InnerBrLookup.sKeys.length) {
        return null;
    }
    return InnerBrLookup.sKeys[id];
  }

  /**
   * The array position of each name equals its constant in BR (_all 0, help 1, helper 2, viewModel
   * 3), so the two must change together.
   */
  private static class InnerBrLookup {
    static String[] sKeys = new String[] {
      "_all"
      ,"help"
      ,"helper"
      ,"viewModel"};
  }
}
