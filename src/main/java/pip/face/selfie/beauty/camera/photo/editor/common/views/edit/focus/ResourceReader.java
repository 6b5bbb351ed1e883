/*
 * Reads a raw resource as text, one line at a time, and ends every line with "\n", so a non-empty
 * result always ends in a newline. If reading fails, the stack trace is printed and the text read
 * up to that point is returned, which may be empty. The streams are closed in the finally block.
 */
package pip.face.selfie.beauty.camera.photo.editor.common.views.edit.focus;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class ResourceReader {
    public static String readRawResource(Context context, int resId){
        StringBuilder body = new StringBuilder();

        InputStream inputStream = null;
        InputStreamReader streamReader = null;
        BufferedReader bufferedReader = null;
        try {

            inputStream = context.getResources().openRawResource(resId);
            streamReader = new InputStreamReader(inputStream);
            bufferedReader = new BufferedReader(streamReader);

            String line = null;
            // readLine strips line terminators, and the loop adds "\n" back after each line.
            while ((line = bufferedReader.readLine()) != null){
                body.append(line + "\n");
            }

        } catch (IOException e) {
            e.printStackTrace();
        }finally {
            try {
                if (inputStream != null){
                    inputStream.close();
                }
                if (streamReader != null){
                    streamReader.close();
                }
                if (bufferedReader != null){
                    bufferedReader.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return body.toString();
    }

}
