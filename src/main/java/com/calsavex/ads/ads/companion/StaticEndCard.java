/*
 * Shows one image, centred on black and scaled to fit, wrapped in a link to the click URL, with
 * both values taken from the end-card JSON.
 */
package com.calsavex.ads.ads.companion;

import androidx.annotation.NonNull;

import org.json.JSONObject;

public class StaticEndCard extends EndCard {
  private final String staticResource;
  private String clickUrl;

  protected StaticEndCard(@NonNull JSONObject jsonEndCard) {
    super(jsonEndCard);
    staticResource = jsonEndCard.optString("StaticResource");
    // clickUrl and clickTracking are kept only when they start with https. Otherwise the fields
    // stay null, and escapeAttribute writes the text null into the href.
    String clickUrl = jsonEndCard.optString("clickUrl");
    if (clickUrl.startsWith("https")) {
      this.clickUrl = clickUrl;
    }
    String clickTrackingUrl = jsonEndCard.optString("clickTracking");
    if (clickTrackingUrl.startsWith("https")) {
      this.clickTrackingUrl = clickTrackingUrl;
    }
    // This call comes last because createMarkup, which runs inside createView, reads
    // staticResource and clickUrl.
    createView();
  }

  @Override
  protected String createMarkup() {
    // Both values pass through escapeAttribute, so a quote in a URL cannot end the attribute
    // early. An & becomes &amp;, which the browser decodes back when it reads the href.
    return "<!DOCTYPE html>\n" +
            "<html lang=\"en\">\n" +
            "<head>\n" +
            "    <meta charset=\"UTF-8\">\n" +
            "    <meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0\">\n" +
            "    <title>Advertisement Endcard</title>\n" +
            "    <style>\n" +
            "        body, html {\n" +
            "            margin: 0;\n" +
            "            padding: 0;\n" +
            "            height: 100%;\n" +
            "            width: 100%;\n" +
            "        }\n" +
            "        body {\n" +
            "            display: flex;\n" +
            "            justify-content: center;\n" +
            "            align-items: center;\n" +
            "            background-color: black;\n" +
            "        }\n" +
            "        img {\n" +
            "            max-width: 100%;\n" +
            "            max-height: 100%;\n" +
            "            object-fit: contain;\n" +
            "        }\n" +
            "    </style>\n" +
            "</head>\n" +
            "<body>\n" +
            "<a href=\""+ escapeAttribute(clickUrl) +"\">\n" +
            "<img src=\""+ escapeAttribute(staticResource) + "\">\n" +
            "</a>\n" +
            "</body>\n" +
            "</html>\n";
  }

  /**
   * Escapes text for a quoted HTML attribute, for example a"b&c becomes a&quot;b&amp;c.
   * String.valueOf turns null into the text null.
   */
  private static String escapeAttribute(String value) {
    String text = String.valueOf(value);
    StringBuilder builder = new StringBuilder(text.length());
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      // Each of the five characters that can close an attribute or open markup maps to its entity.
      // Every other character, including non-ASCII text, is copied unchanged.
      switch (c) {
        case '&': builder.append("&amp;"); break;
        case '<': builder.append("&lt;"); break;
        case '>': builder.append("&gt;"); break;
        case '"': builder.append("&quot;"); break;
        case '\'': builder.append("&#39;"); break;
        default: builder.append(c); break;
      }
    }
    return builder.toString();
  }
}
