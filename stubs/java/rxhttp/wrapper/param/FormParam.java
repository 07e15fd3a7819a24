// Stand-in for RxHttp (rxhttp 2.5.x): a form request, url-encoded, or multipart once a file is added.
package rxhttp.wrapper.param;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class FormParam extends Param<FormParam> {
    private final Map<String, String> fields = new LinkedHashMap<>();
    private final Map<String, File> files = new LinkedHashMap<>();

    public FormParam(String url, Method method) {
        super(url, method);
    }

    @Override
    public FormParam add(String key, Object value) {
        // The library keeps a list, so adding a key again sends both pairs; here the later value
        // replaces the earlier one.
        fields.put(key, String.valueOf(value));
        return this;
    }

    public FormParam addAll(Map<String, String> map) {
        fields.putAll(map);
        return this;
    }

    public FormParam addFile(String key, File file) {
        files.put(key, file);
        return this;
    }

    @Override
    protected RequestBody buildRequestBody() {
        if (files.isEmpty()) {
            FormBody.Builder builder = new FormBody.Builder();
            for (Map.Entry<String, String> field : fields.entrySet()) {
                builder.add(field.getKey(), field.getValue());
            }
            return builder.build();
        }
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, String> field : fields.entrySet()) {
            builder.addFormDataPart(field.getKey(), field.getValue());
        }
        for (Map.Entry<String, File> file : files.entrySet()) {
            builder.addFormDataPart(file.getKey(), file.getValue().getName(),
                    RequestBody.create(file.getValue(), MediaType.get("application/octet-stream")));
        }
        return builder.build();
    }
}
