/*
 * Sends one ScoreRequest as a form-encoded POST on the current thread and reports the outcome
 * through its callback. Each message is prefixed with the request id and "_". When the request is
 * started through ScoreRequest.start2, the callbacks run on that worker thread. A 200 response
 * must carry a comma-separated body whose second field is a number: zero or more goes to
 * onSuccess, and a negative value goes to onFail.
 */
package cn.tordenix.android.intwal;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

class ScoreRequestRunnable implements Runnable {
    final ScoreRequest request;

    ScoreRequestRunnable(ScoreRequest request) {
        this.request = request;
    }

    public void run() {
        HttpPost req = new HttpPost(this.request.url);
        try {
            if (this.request.params != null && this.request.params.size() > 0) {

                String key;
                List nameValuePairs = new ArrayList();
                for (Iterator it = this.request.params.keySet().iterator(); it
                        .hasNext();) {
                    key = (String) it.next();
                    DebugLog.log("Req.43.key=" + key + "__value="
                            + this.request.params.get(key));
                    nameValuePairs.add(new BasicNameValuePair(key,
                            (String) this.request.params.get(key)));
                }
                // Each value is cast to String, so a value of any other type throws and ends in
                // the -200 path. Keys and values are encoded as UTF-8.
                req.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
            }
            HttpResponse resp = new DefaultHttpClient().execute(req);

            String body = EntityUtils.toString(resp.getEntity(), "UTF-8")
                    .trim();
            DebugLog.log("SocreManagerReq.reuslt=" + body);
            if (resp.getStatusLine().getStatusCode() == 200) {
                DebugLog.log("SocreManagerReq.reuslt.200=" + body);
                String[] tempArray = body.split(",");
                // Only the second field is read. For example, request 3 with body "ok,12" calls
                // onSuccess("3_12.0"), since a Float prints with a decimal part. A body of "ok,-1"
                // calls onFail("3_-1.0").
                Float result = Float.valueOf(tempArray[1]);
                if (result >= 0) {
                    this.request.callback.onSuccess(this.request.requestId
                            + "_" + result);
                } else {
                    this.request.callback.onFail(this.request.requestId + "_"
                            + result);
                }
            } else {
                // Any status other than 200 reports -100 without parsing the body.
                this.request.callback.onFail(this.request.requestId
                        + "_-100");
            }
        } catch (Exception e) {
            // Network errors, a body with no comma and a non-numeric second field all end here and
            // report -200.
            DebugLog.log("SocreMang" + this.request.requestId + "_"
                    + e.getMessage());
            this.request.callback.onFail(this.request.requestId + "_"
                    + "-200");
            e.printStackTrace();
        }
    }
}
