/*
 * Stand-in for the pdfviewpager library's PDFPagerAdapter (es.voghdev.pdfviewpager), which no
 * registry serves. It opens the PDF file (a relative name is taken from the cache folder, where
 * CopyAssetThreadImpl puts assets) and gives one page view per page object of the file. The page
 * views are plain placeholders that show the page number: no PDF is rendered.
 */
package es.voghdev.pdfviewpager.library.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PDFPagerAdapter extends BasePDFPagerAdapter {

    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![a-zA-Z])");

    private final Context context;
    private int pageCount;

    public PDFPagerAdapter(Context context, String pdfPath) {
        this.context = context;
        File file = new File(pdfPath);
        if (!file.isAbsolute())
            file = new File(context.getCacheDir(), pdfPath);
        try {
            String pdf = new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
            Matcher matcher = PAGE.matcher(pdf);
            while (matcher.find())
                pageCount++;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        TextView page = new TextView(context);
        page.setGravity(Gravity.CENTER);
        page.setText(String.valueOf(position + 1));
        container.addView(page, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public void close() {
        pageCount = 0;
        notifyDataSetChanged();
    }
}
