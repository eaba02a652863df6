/*
 * Builds a layout in code with a text field and an OK button. The field starts with the "server"
 * value from the "CRNLogClient" preferences, or empty. OK passes the trimmed text to
 * CRNLogClient.connect and closes the activity.
 */
package ctrip.android.reactnative;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import ctrip.android.reactnative.tools.CRNLogClient;

/** Sets the ws:// address of the log server that CRNLogClient sends to; an empty one stops it. */
public class SettingRemoteLogFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        final EditText server = new EditText(getActivity());
        server.setHint("ws://host:port");
        // Mode 0 opens the preferences file private to this app.
        server.setText(getActivity().getSharedPreferences("CRNLogClient", 0).getString("server", ""));
        Button save = new Button(getActivity());
        save.setText(android.R.string.ok);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Because of the trim, input of only spaces counts as empty.
                CRNLogClient.instance().connect(server.getText().toString().trim());
                getActivity().finish();
            }
        });
        layout.addView(server);
        layout.addView(save);
        return layout;
    }
}
