/*
 * Shows the help screen, an expandable list plus a contact link that opens an email chooser. The
 * email gets the newest support log and every pressure-value log attached. doSmoothScrollBy is the
 * adapter's callback for scrolling the list when an entry expands or collapses.
 */
package de.gartetix.vaccc.view.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.gartetix.vaccc.R;
import de.gartetix.vaccc.core.Constants;
import de.gartetix.vaccc.databinding.FragmentHelpBinding;
import de.gartetix.vaccc.view.adapter.ExpandableAdapter;

import java.io.File;
import java.util.ArrayList;

public class HelpFragment extends Fragment implements ExpandableAdapter.RecViewScrollInterface {

    private FragmentHelpBinding binding;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        binding = FragmentHelpBinding.inflate(inflater, container, false);

        binding.helpRecView.setAdapter(new ExpandableAdapter(getActivity(), this));
        binding.helpRecView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));

        setupEmailClick();
        return binding.getRoot();
    }

    @Override
    public void onResume() {
        // The title is set before super.onResume, whereas DevicesFragment sets it after.
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.nav_help);
        }
        super.onResume();
    }

    private void setupEmailClick() {
        // The binding field is null when the inflated layout has no view with that id, and then no
        // click handler is set.
        if (binding.helpMail != null) {
            binding.helpMail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    String email = getResources().getString(R.string.help_email);

                    // ACTION_SEND_MULTIPLE is the action that takes a list of URIs in
                    // EXTRA_STREAM, so several files can be attached.
                    final Intent emailIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                    emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    emailIntent.setType("text/xml");
                    emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.help_email_subject));

                    emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, getSupportFiles());

                    startActivity(Intent.createChooser(emailIntent, getResources().getString(R.string.help_choose_email_client)));
                }
            });
        }
    }

    /**
     * Collects attachment URIs and returns the empty list, or whatever was gathered so far, if any
     * exception occurs.
     */
    private ArrayList<Uri> getSupportFiles(){
        ArrayList<Uri> uris = new ArrayList<>();

        try {
            File directory = new File(Constants.PATH_LOG_SUPPORT);
            File[] files = directory.listFiles();

            if (files != null && files.length > 0){

                // Falls back to the last entry in listFiles order when no name yields a prefix
                // above 0.
                File lastFile = files[files.length-1];
                int latestFileDate = 0;
                for(File f : files){
                    try {
                        String filename = f.getName();
                        // Ranks files by their first six characters read as an integer. Example:
                        // prefixes 000120 and 000305 give 120 and 305, so the second file wins. A
                        // name that does not parse is skipped.
                        String substring = filename.substring(0, 6);
                        if(Integer.parseInt(substring) > latestFileDate){
                            lastFile = f;
                            latestFileDate = Integer.parseInt(substring);
                        }
                    } catch (NumberFormatException e){
                        e.printStackTrace();
                    }
                }

                Uri uri = Uri.fromFile(lastFile);
                uris.add(uri);
            }

            File pressureDir = new File(Constants.PATH_LOG_PRESSUREVALUES);

            File[] pressureFiles = pressureDir.listFiles();

            if(pressureFiles != null && pressureFiles.length > 0){
                // Every pressure-value file is attached, with no selection.
                for(File f : pressureFiles){
                    Uri uri = Uri.fromFile(f);
                    uris.add(uri);
                }
            }

        } catch (Exception e){
            e.printStackTrace();
        }
        return uris;
    }

    /**
     * Expanding scrolls by content_top. Collapsing scrolls only when the content ends below the
     * list and starts below its top, by the overflow plus the bottom padding but at most
     * content_top. Example: height 1000, bottom 1200, padding 16, top 150 gives min(216, 150) =
     * 150.
     */
    @Override
    public void doSmoothScrollBy(int content_bottom, int content_top, boolean isExpand) {

        int recViewHeight = binding.helpRecView.getHeight();

        if (isExpand)
            binding.helpRecView.smoothScrollBy(0, content_top);
        else {
            if (content_bottom > recViewHeight && content_top > 0)
                binding.helpRecView.smoothScrollBy(0, Math.min((content_bottom - recViewHeight + binding.helpRecView.getPaddingBottom()), content_top));
        }
    }
}
