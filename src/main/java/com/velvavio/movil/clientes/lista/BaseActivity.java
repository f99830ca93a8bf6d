package com.velvavio.movil.clientes.lista;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.velvavio.movil.R;

/**
 * Hosts SearchFragment, opened from the home search box. The search text ("ad_title") and the
 * screen that asked ("requestFrom") come as extras and are handed to the fragment as arguments.
 */
public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        String title = getIntent().getStringExtra("ad_title");
        setTitle(title == null || title.trim().isEmpty() ? getString(R.string.buscar) : title);

        if (savedInstanceState == null) {
            SearchFragment fragment = new SearchFragment();
            Bundle args = new Bundle();
            args.putString("ad_title", title == null ? "" : title);
            args.putString("requestFrom", getIntent().getStringExtra("requestFrom"));
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().replace(R.id.frameContainer, fragment, "SearchFragment").commit();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}
