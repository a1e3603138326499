/*
 * Downloads one image per URL string on a background thread and gives the decoded bitmaps to a
 * Callback on the UI thread. The array is filled by index, so result[i] belongs to params[i]. A
 * stream that BitmapFactory cannot decode leaves null at its index. Any exception ends the whole
 * batch and returns null, and onPostExecute then skips the callback.
 */
package net.sy599.olupdate.task;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import net.sy599.olupdate.tools.ZLog;

public class ImageLoadTask extends AsyncTask<String, Void, Bitmap[]> {


    private Callback callback;

    public ImageLoadTask(Callback callback) {
        this.callback = callback;
    }

    @Override
    protected Bitmap[] doInBackground(String... params) {
        try {
            // With no URLs the loop is skipped and an empty array reaches the callback.
            Bitmap[] bitmaps = new Bitmap[params.length];
            for (int i = 0; i < params.length; i++) {
                URL url = new URL(params[i]);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setDoInput(true);
                connection.connect();
                InputStream imageStream = connection.getInputStream();
                Bitmap bitmap = BitmapFactory.decodeStream(imageStream);
                imageStream.close();
                connection.disconnect();
                bitmaps[i] = bitmap;
                if (bitmap != null) {
                    System.out.println(bitmap.getHeight());
                }
            }
            return bitmaps;
        } catch (Exception e) {
            ZLog.e(getClass(), e);
        }
        // Reached only after an exception, and it tells onPostExecute not to call back.
        return null;
    }

    @Override
    protected void onPostExecute(Bitmap[] result) {
        if (null != result) {
            callback.onImageLoaded(result);
        }
    }

    public interface Callback {
        void onImageLoaded(Bitmap[] result);
    }
}
