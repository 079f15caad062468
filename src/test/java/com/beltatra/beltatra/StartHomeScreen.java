package com.beltatra.beltatra;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command (mvn test -Dtest=StartHomeScreen): runs the launcher screen under
 * Robolectric against the stand-in portal, prints what it shows once the first feed has arrived,
 * and saves the screen as target/home-screen.png. Left out of the plain test run.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartHomeScreen extends AppTest {

    @Test
    public void start() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        View page = page(home, 0);
        ListView list = page.findViewById(R.id.post_list);
        ImageView headerImage = page.findViewById(R.id.img1);
        waitFor(() -> list.getAdapter().getCount() > 0 && headerImage.getDrawable() != null);

        Toolbar toolbar = home.findViewById(R.id.toolbar);
        System.out.println("Toolbar: " + toolbar.getTitle() + " [" + home.getString(R.string.menu) + "]");
        TabLayout tabs = home.findViewById(R.id.tabs);
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            TabLayout.Tab tab = tabs.getTabAt(i);
            titles.append(i == 0 ? "" : " | ").append(tab.isSelected() ? "[" + tab.getText() + "]" : tab.getText());
        }
        System.out.println("Tabs: " + titles);
        System.out.println("Header post: " + text(page, R.id.txt1) + " (" + text(page, R.id.txt2) + ")");
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            System.out.println("Row " + (i + 1) + ": " + text(row, R.id.tvPostTitle) + " (" + text(row, R.id.tvPostDate) + ")");
        }

        View screen = home.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream("target/home-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved to target/home-screen.png");
    }
}
