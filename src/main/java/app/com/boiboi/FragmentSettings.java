/*
 * Builds the settings screen. It shows the name and email stored in DatabaseHandler and wires two
 * rows: one opens WelcomeActivity and the other opens a chooser for sending a support email.
 */
package app.com.boiboi;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class FragmentSettings extends Fragment {

    View rootView;
    RelativeLayout relHelp;
    RelativeLayout relContact;
    TextView setName;
    TextView setEmail;
    String name;
    String email;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_settings, container, false);

        DatabaseHandler db = DatabaseHandler.getDatabaseHandler(getActivity());
        UserFunctions userFunctions = new UserFunctions();
        userFunctions.isUserLoggedIn(getActivity());

        // Read once when the view is created, so a later change appears only after the view is
        // rebuilt.
        name = db.getName();
        email = db.getEmail();

        relHelp = (RelativeLayout) rootView.findViewById(R.id.relHelp);
        relContact = (RelativeLayout) rootView.findViewById(R.id.relContact);


        relHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), WelcomeActivity.class);
                // FLAG_ACTIVITY_NEW_TASK lets WelcomeActivity be launched into a separate task.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getActivity().startActivity(intent);
            }
        });

        relContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_SEND with a recipient array, subject and empty body; the chooser, whose
                // title is empty, lets the user pick the sending app.
                Intent email = new Intent(Intent.ACTION_SEND);
                email.setType("plain/text");
                email.putExtra(Intent.EXTRA_EMAIL, new String[] { "support@errands.example" });
                email.putExtra(Intent.EXTRA_SUBJECT, "Errands Support");
                email.putExtra(Intent.EXTRA_TEXT, "");
                startActivity(Intent.createChooser(email, ""));

            }
        });

        setName = (TextView) rootView.findViewById(R.id.setName);
        setEmail = (TextView) rootView.findViewById(R.id.setEmail);

        // A null name or email from the database shows as an empty TextView.
        setName.setText(name);
        setEmail.setText(email);



        return rootView;
    }
}
