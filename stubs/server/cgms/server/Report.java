// Stands in for the app's backend (stubs/server): the report (PingGu) domain, which turns the app's
// report request into a PDF of the account's CGM readings and serves it.
package cgms.server;

import cgms.server.Backend.Account;
import cgms.server.Backend.Failure;
import cgms.server.Backend.Raw;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * POST /user/pdf (form: url, userId) answers with the address of a PDF. The url is the report page
 * the app names (…?id&birthday&name&device&start&end&gender&phone, start and end as yyyy-MM-dd);
 * the PDF gives those details, the statistics of the glucose readings (CGM eventType 7 and 8,
 * mmol/L) from start up to end, and a chart of them drawn as an uncompressed image. That image keeps
 * the file above the 100 KiB under which the app treats a report as not ready.
 */
final class Report {
    private static final int WIDTH = 360;
    private static final int HEIGHT = 120;
    private static final double TOP = 22.2;
    private static final double LOW = 3.9;
    private static final double HIGH = 10.0;

    private final Map<String, byte[]> reports = new HashMap<>();

    Report(Backend backend) {
        backend.open("POST", "/user/pdf", call -> {
            Map<String, String> form = call.form();
            Account account = backend.accounts.get(form.get("userId"));
            if (account == null) throw new Failure(Backend.NO_ACCOUNT, "No such user");
            String url = form.getOrDefault("url", "");
            Map<String, String> page = new LinkedHashMap<>();
            // The app formats the page address without encoding its values.
            for (String pair : url.substring(url.indexOf('?') + 1).split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) page.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
            Date end = day(page.get("end"), new Date());
            Date start = day(page.get("start"), new Date(end.getTime() - 14L * 24 * 3600 * 1000));
            List<double[]> readings = new ArrayList<>();
            for (Map<String, Object> r : backend.records.of(account.id, "cgm-record")) {
                Long type = Json.longOf(r.get("eventType"));
                Double value = Json.doubleOf(r.get("eventData"));
                Date time = Backend.parseDate(r.get("deviceTime"));
                if (type != null && (type == 7 || type == 8) && value != null && value > 0 && time != null
                        && !time.before(start) && time.before(end)) {
                    readings.add(new double[]{time.getTime(), value});
                }
            }
            readings.sort((a, b) -> Double.compare(a[0], b[0]));
            String id = UUID.randomUUID().toString();
            reports.put(id + ".pdf", pdf(lines(page, start, end, readings), chart(readings, start, end)));
            return call.origin() + "/report/" + id + ".pdf";
        });
        backend.files("/report/", call -> {
            byte[] pdf = reports.get(call.path.substring("/report/".length()));
            return pdf == null ? new Raw(404, "text/plain", "no such report".getBytes())
                    : new Raw(200, "application/pdf", pdf);
        });
    }

    private static Date day(String text, Date otherwise) {
        try {
            return text == null ? otherwise : new SimpleDateFormat("yyyy-MM-dd").parse(text);
        } catch (ParseException e) {
            return otherwise;
        }
    }

    private static List<String> lines(Map<String, String> page, Date start, Date end, List<double[]> readings) {
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        List<String> lines = new ArrayList<>();
        lines.add("Name: " + page.getOrDefault("name", "") + "    Gender: " + page.getOrDefault("gender", "")
                + "    Birthday: " + page.getOrDefault("birthday", ""));
        lines.add("Phone: " + page.getOrDefault("phone", "") + "    Transmitter: " + page.getOrDefault("device", ""));
        lines.add("Period: " + day.format(start) + " to " + day.format(end));
        lines.add("Readings: " + readings.size());
        if (readings.isEmpty()) return lines;
        double sum = 0, min = Double.MAX_VALUE, max = 0;
        int low = 0, high = 0;
        for (double[] r : readings) {
            sum += r[1];
            min = Math.min(min, r[1]);
            max = Math.max(max, r[1]);
            if (r[1] < LOW) low++;
            else if (r[1] > HIGH) high++;
        }
        double mean = sum / readings.size();
        double squares = 0;
        for (double[] r : readings) squares += (r[1] - mean) * (r[1] - mean);
        int n = readings.size();
        lines.add(String.format("Mean glucose: %.1f mmol/L    SD: %.1f mmol/L    Min: %.1f    Max: %.1f",
                mean, Math.sqrt(squares / n), min, max));
        lines.add(String.format("GMI: %.1f %%", 3.31 + 0.02392 * mean * 18));
        lines.add(String.format("Time below 3.9: %.0f %%    In range 3.9-10.0: %.0f %%    Above 10.0: %.0f %%",
                100.0 * low / n, 100.0 * (n - low - high) / n, 100.0 * high / n));
        return lines;
    }

    /** RGB pixels, top row first: the target range as a band, the readings as a blue line. */
    private static byte[] chart(List<double[]> readings, Date start, Date end) {
        byte[] rgb = new byte[WIDTH * HEIGHT * 3];
        for (int y = 0; y < HEIGHT; y++) {
            double value = TOP * (HEIGHT - 1 - y) / (HEIGHT - 1);
            boolean band = value >= LOW && value <= HIGH;
            for (int x = 0; x < WIDTH; x++) set(rgb, x, y, band ? 0xDFF2E1 : 0xFFFFFF);
        }
        double span = Math.max(1, end.getTime() - start.getTime());
        int lastX = -1, lastY = -1;
        for (double[] r : readings) {
            int x = (int) Math.round((r[0] - start.getTime()) / span * (WIDTH - 1));
            int y = HEIGHT - 1 - (int) Math.round(Math.min(r[1], TOP) / TOP * (HEIGHT - 1));
            if (lastX >= 0 && x - lastX <= WIDTH / 50) {
                int steps = Math.max(Math.abs(x - lastX), Math.abs(y - lastY));
                for (int i = 1; i <= steps; i++) {
                    set(rgb, lastX + (x - lastX) * i / steps, lastY + (y - lastY) * i / steps, 0x1E5AC8);
                }
            }
            set(rgb, x, y, 0x1E5AC8);
            lastX = x;
            lastY = y;
        }
        return rgb;
    }

    private static void set(byte[] rgb, int x, int y, int color) {
        if (x < 0 || x >= WIDTH || y < 0 || y >= HEIGHT) return;
        int at = (y * WIDTH + x) * 3;
        rgb[at] = (byte) (color >> 16);
        rgb[at + 1] = (byte) (color >> 8);
        rgb[at + 2] = (byte) color;
    }

    /** One A4 page: title, text lines and the chart image, written as PDF 1.4 with its xref table. */
    private static byte[] pdf(List<String> lines, byte[] image) {
        StringBuilder text = new StringBuilder("BT /F1 18 Tf 50 790 Td (Glucose report) Tj ET\nBT /F1 11 Tf 50 760 Td 16 TL\n");
        for (String line : lines) text.append('(').append(escape(line)).append(") Tj T*\n");
        text.append("ET\nq 495 0 0 165 50 500 cm /Im1 Do Q\n");
        byte[] content = text.toString().getBytes(StandardCharsets.ISO_8859_1);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        List<Integer> offsets = new ArrayList<>();
        write(out, "%PDF-1.4\n");
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 5 0 R"
                        + " /Resources << /Font << /F1 4 0 R >> /XObject << /Im1 6 0 R >> >> >>",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        for (int i = 0; i < objects.length; i++) {
            offsets.add(out.size());
            write(out, (i + 1) + " 0 obj\n" + objects[i] + "\nendobj\n");
        }
        offsets.add(out.size());
        write(out, "5 0 obj\n<< /Length " + content.length + " >>\nstream\n");
        out.writeBytes(content);
        write(out, "\nendstream\nendobj\n");
        offsets.add(out.size());
        write(out, "6 0 obj\n<< /Type /XObject /Subtype /Image /Width " + WIDTH + " /Height " + HEIGHT
                + " /ColorSpace /DeviceRGB /BitsPerComponent 8 /Length " + image.length + " >>\nstream\n");
        out.writeBytes(image);
        write(out, "\nendstream\nendobj\n");
        int xref = out.size();
        StringBuilder table = new StringBuilder("xref\n0 " + (offsets.size() + 1) + "\n0000000000 65535 f \n");
        for (int offset : offsets) table.append(String.format("%010d 00000 n \n", offset));
        table.append("trailer\n<< /Size ").append(offsets.size() + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(xref).append("\n%%EOF\n");
        write(out, table.toString());
        return out.toByteArray();
    }

    private static String escape(String line) {
        StringBuilder sb = new StringBuilder();
        for (char c : line.toCharArray()) {
            if (c == '(' || c == ')' || c == '\\') sb.append('\\').append(c);
            else sb.append(c < 0x20 || c > 0x7E ? '?' : c);
        }
        return sb.toString();
    }

    private static void write(ByteArrayOutputStream out, String s) {
        out.writeBytes(s.getBytes(StandardCharsets.ISO_8859_1));
    }
}
