/*
 * Answers a WebView's favicon requests with an empty image response, and returns null for every
 * other request so WebView loads it normally. The string overload lowercases the URL and matches
 * "/favicon.ico" anywhere in it. The WebResourceRequest overload skips main-frame requests and
 * matches only paths that end with it, case-sensitively.
 */
package app.storage;

import android.annotation.SuppressLint;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public abstract class FaviconBlockingWebViewClient extends WebViewClient {
   public final String faviconPath = "/favicon.ico";
   public final String mimeType = "image/png";

   @Override
   public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
      if (view == null) {
         Intrinsics.checkNotNullParameter(view, "view");
         throw null;
      } else {
         if (url != null) {
            String lowerCaseURL = url.toLowerCase();
            Intrinsics.checkNotNullExpressionValue(lowerCaseURL, "(this as java.lang.String).toLowerCase()");
            if (StringsKt.contains(lowerCaseURL, this.faviconPath, false)) {
               try {
                  // The response has no encoding and no data stream, so no icon bytes reach the
                  // page.
                  return new WebResourceResponse(this.mimeType, null, null);
               } catch (Exception e) {
                  e.printStackTrace();
               }
            }
         }

         return null;
      }
   }

   @Override
   @SuppressLint({"NewApi"})
   public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
      if (view == null) {
         Intrinsics.checkNotNullParameter(view, "view");
         throw null;
      } else {
         if (request != null) {
            // Main-frame requests and requests without a URL pass through untouched. A null path
            // throws.
            if (!request.isForMainFrame() && request.getUrl() != null) {
               String path = request.getUrl().getPath();
               if (path == null) {
                  Intrinsics.throwNpe();
                  throw null;
               }

               Intrinsics.checkNotNullExpressionValue(path, "request.url.path!!");
               // A path such as /img/FAVICON.ICO matches in the string overload after lowercasing,
               // but not here.
               if (StringsKt.endsWith(path, this.faviconPath, false)) {
                  try {
                     return new WebResourceResponse(this.mimeType, null, null);
                  } catch (Exception e) {
                     e.printStackTrace();
                  }
               }
            }
         }

         return null;
      }
   }
}
