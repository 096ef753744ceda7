/*
 * Two static helpers. getTime returns the seconds from now until a time string in yyyy/MM/dd
 * HH:mm:ss form. GetLocalOrNetBitmap reads every byte from a URL into memory and decodes them into
 * a Bitmap, using copy to move the bytes.
 */
package com.zenretec.newwys.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MyDateUtil {
    public static int getTime(String bm_time ) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        Date curDate = new Date(System.currentTimeMillis());//获取当前时间
        // The current time is formatted and then parsed again with the same pattern. This drops
        // the milliseconds, so both times are compared at whole-second precision.
        String str = formatter.format(curDate);
        LogUtils.d("当前时间:"+str);
        LogUtils.d("历史时间 :"+bm_time);
        DateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        Date dqtiemDate = null;
        Date lstimeDate=null;
        try {
            dqtiemDate = df.parse(str);
            lstimeDate=df.parse(bm_time);
            LogUtils.d((lstimeDate.getTime()/1000)+"-"+(dqtiemDate.getTime()/1000)+"="+(lstimeDate.getTime()-dqtiemDate.getTime()));

        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Positive for future times and negative for past ones. For example, a bm_time one hour
        // ahead gives 3600. The difference is cast to int.
        return (int)(lstimeDate.getTime() / 1000 - dqtiemDate.getTime()/ 1000);
    }
    /**
     * 获取图片
     *
     * @param url
     * @return bitmap
     */
    public static Bitmap GetLocalOrNetBitmap(String url)
    {
        InputStream in = null;
        BufferedOutputStream out = null;
        try
        {
            in = new BufferedInputStream(new URL(url).openStream(), 1024);
            final ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
            out = new BufferedOutputStream(dataStream, 1024);
            copy(in, out);
            out.flush();
            byte[] data = dataStream.toByteArray();
            return BitmapFactory.decodeByteArray(data, 0, data.length);
        }
        catch (IOException e)
        {
            e.printStackTrace();
            // A failure while opening or reading the URL yields null instead of throwing.
            return null;
        }
        finally
        {
            if (in != null)
            {
                try
                {
                    in.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }
    private static void copy(InputStream in, OutputStream out)
            throws IOException
    {
        // Copies in chunks of up to 1024 bytes until read returns -1 at end of stream. Neither
        // stream is closed here, so closing stays with the caller.
        byte[] b = new byte[1024];
        int read;
        while ((read = in.read(b)) != -1)
        {
            out.write(b, 0, read);
        }
    }
}
