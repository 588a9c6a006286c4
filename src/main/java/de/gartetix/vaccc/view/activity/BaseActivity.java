/*
 * Gives every subclass activity a shared static slot holding the activity whose onCreate ran last.
 */
package de.gartetix.vaccc.view.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class BaseActivity extends AppCompatActivity {

    private static BaseActivity context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Remember the most recently created activity
        context = this;
    }

    /**
     * Returns null until some subclass has run onCreate.
     */
    public static BaseActivity getContext() {
        return context;
    }
}
