// Stand-in for the app's server (not to be had): the web pages and the e-contract PDF the app opens on this host.
package stubserver;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static stubserver.Db.str;

/** Plain HTML pages made from the stored data: articles, competitions, events, agreements and the titled pages of seed config "pages". */
final class Pages {
    private Pages() {
    }

    static String page(Db db, String path, Map<String, String> q) {
        String file = path.substring(path.lastIndexOf('/') + 1);
        if (path.startsWith("/platform/marathon/detail/")) {
            JsonObject e = db.get("events", file);
            return e == null ? null : html(str(e, "name"), "<p>" + str(e, "place") + "</p><p>" + str(e, "startTime") + " - " + str(e, "endTime")
                    + "</p>" + str(e, "introduce"));
        }
        switch (file) {
            case "article_detail.html":
            case "information.html": {
                JsonObject a = db.get("articles", q.get("informationId"));
                return a == null ? null : html(str(a, "name"), "<p>" + str(a, "source") + " " + str(a, "publishTime") + "</p>" + str(a, "content"));
            }
            case "competition.html": {
                JsonObject c = db.get("competitions", q.get("competitionId"));
                return c == null ? null : html(str(c, "title"), "<p>" + str(c, "place") + " " + str(c, "time") + "</p>" + str(c, "content"));
            }
            case "privacy.html":
                return html("隐私政策", str(db.config.getAsJsonObject("contents"), "PRIVACY"));
            default:
                JsonObject pages = db.config.getAsJsonObject("pages");
                String key = path.replaceFirst("^/", "");
                return pages != null && pages.has(key) ? html(str(pages, key), "<p>" + str(pages, key) + "</p>" + query(q)) : null;
        }
    }

    private static String query(Map<String, String> q) {
        StringBuilder sb = new StringBuilder();
        q.forEach((k, v) -> sb.append("<p>").append(k).append("：").append(v.replace("<", "&lt;")).append("</p>"));
        return sb.toString();
    }

    private static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>" + title
                + "</title></head><body><h2>" + title + "</h2>" + body + "</body></html>";
    }

    /** The e-contract of a ticket as a one-page PDF: the ticket, the buyer, the date and the signature link. */
    static byte[] pdf(Db db, String path) {
        String id = path.substring(path.lastIndexOf('/') + 1).replace(".pdf", "");
        JsonObject c = path.startsWith("/contract/") ? db.get("contracts", id) : null;
        if (c == null) {
            return null;
        }
        JsonObject u = db.get("users", str(c, "userId"));
        List<String> lines = new ArrayList<>();
        lines.add("Electronic contract " + id);
        lines.add("Ticket: " + str(c, "ticketId") + "  Card: " + str(c, "cardId"));
        lines.add("Buyer: " + str(u, "mobile") + "  Signed: " + str(c, "createTime"));
        lines.add("Signature: " + str(c, "sign"));
        StringBuilder text = new StringBuilder("BT /F1 12 Tf 50 780 Td 16 TL");
        for (String l : lines) {
            text.append(" (").append(l.replaceAll("[^\\x20-\\x7e]", "?").replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")).append(") '");
        }
        text.append(" ET");
        String[] objs = {
            "<< /Type /Catalog /Pages 2 0 R >>",
            "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
            "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
            "<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream",
            "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"
        };
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        List<Integer> offsets = new ArrayList<>();
        for (int i = 0; i < objs.length; i++) {
            offsets.add(pdf.length());
            pdf.append(i + 1).append(" 0 obj\n").append(objs[i]).append("\nendobj\n");
        }
        int xref = pdf.length();
        pdf.append("xref\n0 ").append(objs.length + 1).append("\n0000000000 65535 f \n");
        for (int off : offsets) {
            pdf.append(String.format("%010d 00000 n \n", off));
        }
        pdf.append("trailer\n<< /Size ").append(objs.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
    }
}
