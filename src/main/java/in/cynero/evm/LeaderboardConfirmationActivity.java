package in.cynero.evm;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

public class LeaderboardConfirmationActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leaderboard_confirmation);
    }
}
