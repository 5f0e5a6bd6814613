/*
 * Shows the names from font_name_array in a vertical RecyclerView through an anonymous
 * RadioAdapter subclass. The base class handles the radio state and styles the preview, and the
 * subclass writes only the row text.
 */
package countdown.app.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import countdown.app.R;
import countdown.app.adapters.RadioAdapter;

import java.util.Arrays;
import java.util.List;

/**
 * Lists the fonts of font_name_array with one radio choice. RadioAdapter checks the event's font,
 * applies the chosen one to the preview and stores it in EditEventActivity.sFontModel.
 */
public class FontFragment extends Fragment {

    /**
     * Fragments need a public no-argument constructor so that the system can create them again
     * after a configuration change or process death.
     */
    public FontFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_font, container, false);

        // Arrays.asList gives a fixed-size list backed by the resource array, so rows cannot be
        // added or removed through it.
        List<String> fontList = Arrays.asList(getResources().getStringArray(R.array.font_name_array));
        RecyclerView fontRV = (RecyclerView) rootView.findViewById(R.id.font_recyclerview);
        fontRV.setLayoutManager(new LinearLayoutManager(getActivity()));
        // RadioAdapter checks the row and styles the preview; the row's name is bound here.
        fontRV.setAdapter(new RadioAdapter<String>(getActivity(), fontList) {
            @Override
            public void onBindViewHolder(RadioAdapter.ViewHolder viewHolder, int i) {
                // The base binding runs first, and the name is written after it so that nothing
                // the base sets on the row covers the text.
                super.onBindViewHolder(viewHolder, i);
                viewHolder.mText.setText(mItems.get(i));
            }
        });

        return rootView;
    }
}
