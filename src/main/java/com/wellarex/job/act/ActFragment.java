package com.wellarex.job.act;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.wellarex.job.R;
import com.wellarex.job.fragment.FragJingpin;
import com.wellarex.job.fragment.FragMylearn;
import com.wellarex.job.fragment.FragQuestion;

/**
 * Shows the one fragment its intent names in "frag" (FragQuestion, FragJingpin or FragMylearn), the way
 * MainActivity shows its tabs. Nothing in the app opens it; the system starts it by intent.
 */
public class ActFragment extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_fragment);
        String name = getIntent().getStringExtra("frag");
        Fragment frag = "FragJingpin".equals(name) ? new FragJingpin()
                : "FragMylearn".equals(name) ? new FragMylearn() : new FragQuestion();
        getSupportFragmentManager().beginTransaction().replace(R.id.main_content, frag).commitAllowingStateLoss();
    }
}
