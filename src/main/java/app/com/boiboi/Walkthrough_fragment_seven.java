/*
 * Provides a static walkthrough page with no state or listeners. It only inflates its layout
 * unattached and returns it to the hosting container.
 */
package app.com.boiboi;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class Walkthrough_fragment_seven extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout resource that'll be returned
        return inflater.inflate(R.layout.walkthrough_fragment_seven, container, false);
    }
}
