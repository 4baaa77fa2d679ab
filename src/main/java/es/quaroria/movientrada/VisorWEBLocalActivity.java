/*
 * Shows the address given in the "fichero" intent extra in a WebView with JavaScript on. A
 * non-empty "titulo" extra is shown in the header. Otherwise the header is hidden and the page is
 * scaled to fit the screen width. clickPrevScreen closes the screen.
 */
package es.quaroria.movientrada;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

public class VisorWEBLocalActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        WebView wvVisor;

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_visor_web_local);

        String fichero = this.getIntent().getStringExtra("fichero");
        String titulo = this.getIntent().getStringExtra("titulo");

        wvVisor = findViewById(R.id.wvVisor);

        if (titulo.length()>0) {
            TextView tv = findViewById(R.id.titleScreenVisor);
            tv.setText(titulo);

            wvVisor.getSettings().setJavaScriptEnabled(true);
            // A plain WebViewClient keeps link navigation inside this WebView instead of handing
            // it to another app.
            wvVisor.setWebViewClient(new WebViewClient());
            wvVisor.loadUrl(fichero);
        }else{
            ConstraintLayout cl = findViewById(R.id.cabeceraLayoutVisor);
            // INVISIBLE hides the header but keeps its space in the layout, unlike GONE.
            cl.setVisibility(View.INVISIBLE);

            wvVisor.getSettings().setJavaScriptEnabled(true);
            // Overview mode with a wide viewport zooms the page out so its full width fits the
            // screen.
            wvVisor.getSettings().setLoadWithOverviewMode(true);
            wvVisor.getSettings().setUseWideViewPort(true);

            wvVisor.setWebViewClient(new WebViewClient());

            try{
                wvVisor.loadUrl(fichero);
            }catch(Exception e){
               e.printStackTrace();
            }
        }

    }//onCreate


    /**
     * Ends the activity, returning to the screen that started it.
     */
    public void clickPrevScreen(View v) {
        finish();
    }

}//Class
