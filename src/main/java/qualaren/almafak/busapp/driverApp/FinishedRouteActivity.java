/*
 * End-of-route screen whose only way out is the button back to mode selection, since the back key
 * is ignored.
 */
package qualaren.almafak.busapp.driverApp;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import qualaren.almafak.busapp.R;

public class FinishedRouteActivity extends AppCompatActivity{
    Button BackToMainButton;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SetUpUI();
    }

    void SetUpUI() {
        setContentView(R.layout.activity_finished);

        BackToMainButton = findViewById(R.id.BackToMainButton);
        BackToMainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new ChooseModeActivity starts in place of this screen, which then finishes so
                // it is not kept on the stack.
                startActivity(new Intent(FinishedRouteActivity.this, ChooseModeActivity.class));
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {

    }
}
