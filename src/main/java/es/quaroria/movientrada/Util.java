/*
 * Stateless helpers: reading a reply stream into text, loading a drawable at reduced size,
 * converting between dp and pixels, and escaping spaces and commas in URLs.
 */
package es.quaroria.movientrada;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class Util {

    /**
     * Reads line by line and ends each line with '\n', so "a\r\nb" becomes "a\nb\n". An
     * IOException mid-read returns the text read so far, and the stream is closed in every case
     * once it is not null.
     */
    public String convertStreamToString(InputStream is) {
        // Sin flujo (p. ej. fallo de conexión) no hay datos.
        if (is == null) {
            return null;
        }
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line).append('\n');
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

    /**
     * Loads the resource at half width and height, a quarter of the pixels; an 800x600 image
     * becomes 400x300 before it is shown.
     */
    public void AsignaImagen(ImageView img, int recurso, Context contexto) {

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 2; // 1 == original size, 2 == 1/2 width and height ...
        Bitmap previewBitmap = BitmapFactory.decodeResource(contexto.getResources(), recurso, options);
        img.setImageBitmap(previewBitmap);
    }

    /**
     * Scales by densityDpi/160 and truncates: 10 dp at 480 dpi gives 30 px, and 3 dp at 240 dpi
     * gives 4.5, stored as 4.
     */
    public int convertDpToPixel(float dp, Context context){
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float px = dp * (metrics.densityDpi / 160f);
        return (int) px;
    }

    /**
     * Inverse of convertDpToPixel, without rounding: 30 px at 480 dpi gives 10.0 dp.
     */
    public float convertPixelsToDp(float px, Context context){
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float dp = px / (metrics.densityDpi / 160f);
        return dp;
    }

    /**
     * Only spaces and commas are escaped, across the whole URL: "a b,c" becomes "a%20b%2Cc". Parts
     * already passed through URLEncoder have '+' for spaces and are not changed.
     */
    public String normalizaURL(String url){

        String s = url.replace(" ", "%20");
        return s.replace(",", "%2C");
    }
}
