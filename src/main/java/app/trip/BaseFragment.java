package app.trip;

import android.content.Context;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.dalbetec.transport.MainDrawerActivity;

/**
 * The base of the fragments shown in MainDrawerActivity: the host activity, and the fragment as
 * the click listener of its views.
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener {
    protected MainDrawerActivity activity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (MainDrawerActivity) context;
    }
}
