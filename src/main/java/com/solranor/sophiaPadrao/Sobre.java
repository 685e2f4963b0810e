/*
 * Shows the about text by formatting sobre_texto with the app name and the installed versionName,
 * read from the package manager.
 */
package com.solranor.sophiaPadrao;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.prima.AngloMedio.R;

/** The app's name and version. */
public class Sobre extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.setupActivity(savedInstanceState, 10);
        setupScreen(R.layout.conteudo_sobre, getString(R.string.menu_sobre));
        // Starts empty so the text still formats if the package lookup throws.
        String version = "";
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // The app always finds itself.
        }
        ((TextView) findViewById(R.id.tv_sobre)).setText(getString(R.string.sobre_texto, getString(R.string.app_name), version));
    }
}
