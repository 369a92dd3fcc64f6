// Stand-in for Fragmentation me.yokeyword.fragmentation.SupportFragment: an androidx Fragment that hosts child
// fragments (added, then shown / hidden) and starts sibling fragments on the back stack.
package me.yokeyword.fragmentation;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

public class SupportFragment extends Fragment implements ISupportFragment {

    protected FragmentActivity _mActivity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        _mActivity = (FragmentActivity) context;
    }

    /** Adds all fragments as children into the container, each tagged with its class name; only one is shown. */
    public void loadMultipleRootFragment(int containerId, int showPosition, ISupportFragment... toFragments) {
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        for (int i = 0; i < toFragments.length; i++) {
            Fragment fragment = (Fragment) toFragments[i];
            ft.add(containerId, fragment, fragment.getClass().getName());
            if (i != showPosition) {
                ft.hide(fragment);
            }
        }
        ft.commitAllowingStateLoss();
    }

    /** Shows one fragment and hides another of the same manager. */
    public void showHideFragment(ISupportFragment showFragment, ISupportFragment hideFragment) {
        if (showFragment == hideFragment) {
            return;
        }
        Fragment show = (Fragment) showFragment;
        show.getFragmentManager().beginTransaction()
                .show(show)
                .hide((Fragment) hideFragment)
                .commitAllowingStateLoss();
    }

    /** The child fragment of that class (e.g. restored after recreation), or null. */
    @SuppressWarnings("unchecked")
    public <T extends ISupportFragment> T findChildFragment(Class<T> fragmentClass) {
        return (T) getChildFragmentManager().findFragmentByTag(fragmentClass.getName());
    }

    /** Opens a fragment in this one's container, hiding this one; back returns to it. */
    public void start(ISupportFragment toFragment) {
        Fragment fragment = (Fragment) toFragment;
        String tag = fragment.getClass().getName();
        getFragmentManager().beginTransaction()
                .add(getId(), fragment, tag)
                .hide(this)
                .addToBackStack(tag)
                .commitAllowingStateLoss();
    }

    /** Called with the result of a fragment started for a result; nothing here starts one, so it is only a hook. */
    public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
    }
}
