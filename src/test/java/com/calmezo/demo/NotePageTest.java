/*
 * Drives GoodNoteDetail, a WebView screen that opens on a list page and shows a love button only
 * on single note pages. Page changes are simulated by calling the screen's WebViewClient and
 * WebChromeClient directly. Loves are checked in the UsersLove JSON file that PlayServer.rows
 * reads. The test also covers a load error followed by a refresh from the menu.
 */
package com.calmezo.demo;

import static com.calmezo.demo.PlayServer.rows;
import static com.calmezo.demo.PlayServer.signIn;
import static com.calmezo.demo.PlayServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

/** GoodNoteDetail: the site's list pages, and a single note page loved and unloved at once. */
@RunWith(RobolectricTestRunner.class)
public class NotePageTest {
    /**
     * It is the same application context the screens and PlayServer use, so files and preferences
     * are shared with them.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The count is -1 while a worker is still writing the file, so waitFor keeps polling instead
     * of failing on a parse error.
     */
    private int loves() {
        try {
            return rows(app, UsersLove.class).length();
        } catch (Exception e) {
            return -1;
        }
    }

    @Test
    public void browseAndLoveANotePage() throws Exception {
        // signIn creates the account and writes the User preferences, which are what make the
        // screen treat the user as signed in.
        String me = signIn(app, "amy@mail.cn", "Amy");
        GoodNoteDetail screen = Robolectric.buildActivity(GoodNoteDetail.class).setup().get();
        WebView web = (WebView) screen.findViewById(R.id.webView);
        ShadowWebView shadow = shadowOf(web);
        assertEquals("http://a.example/studyman_way.html", shadow.getLastLoadedUrl());
        ImageButton love = (ImageButton) screen.findViewById(R.id.loveWebNote);
        // The love button stays hidden on the starting list page.
        assertEquals(View.GONE, love.getVisibility());

        // the user follows a link to one note; the page reports its title
        String note = "http://a.example/studyman_way3.html";
        Drawable before = love.getDrawable();
        // Nothing is fetched; calling the client directly is enough to make the screen load the
        // address and decide whether it is a note page.
        shadow.getWebViewClient().shouldOverrideUrlLoading(web, note);
        // The reported title is what gets stored as userTitle when the page is loved.
        shadow.getWebChromeClient().onReceivedTitle(web, "三步读题法");
        assertEquals(note, shadow.getLastLoadedUrl());
        assertEquals(View.VISIBLE, love.getVisibility());
        // After a note page loads, the screen looks up whether it is already loved and swaps the
        // icon; a change of Drawable instance marks that lookup as done.
        waitFor(() -> love.getDrawable() != before);

        Drawable white = love.getDrawable();
        love.performClick();
        waitFor(() -> loves() == 1 && love.getDrawable() != white);
        JSONObject loved = rows(app, UsersLove.class).getJSONObject(0);
        assertEquals(me, loved.getString("userID"));
        assertEquals(note, loved.getString("userUrl"));
        assertEquals("三步读题法", loved.getString("userTitle"));
        // The tag is drawn from the page address.
        assertEquals("方法", loved.getString("userTag"));

        Drawable red = love.getDrawable();
        love.performClick();
        // A second click removes the row and swaps the icon back.
        waitFor(() -> loves() == 0 && love.getDrawable() != red);

        // a page whose address names no tag is loved too
        String faq = "http://a.example/faq.html";
        shadow.getWebViewClient().shouldOverrideUrlLoading(web, faq);
        love.performClick();
        waitFor(() -> loves() == 1);
        assertEquals(faq, rows(app, UsersLove.class).getJSONObject(0).getString("userUrl"));

        // a page fails to load; refresh from the menu shows the page again
        shadow.getWebViewClient().onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "offline", faq);
        assertEquals(View.GONE, web.getVisibility());
        shadowOf(screen).clickMenuItem(R.id.action_refresh);
        // Refresh shows the WebView again and hides the background layout that stood in its place.
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.bgLayout).getVisibility());

        shadow.getWebViewClient().shouldOverrideUrlLoading(web, "http://a.example/studyman_article.html");
        // Moving to an article page hides the love button again.
        assertEquals(View.GONE, love.getVisibility());
    }
}
