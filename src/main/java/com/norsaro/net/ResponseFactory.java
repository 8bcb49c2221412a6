/*
 * A Volley string listener that closes the loading dialog, parses the JSON reply with Jackson into
 * a WebResult<T>, and passes the result to the subclass's parseResponse. The TypeReference given
 * to the constructor carries the full generic type, so T survives erasure.
 */
package com.norsaro.net;

import com.android.volley.Response;
import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.norsaro.event.DialogEvent;
import com.norsaro.model.WebResult;
import com.norsaro.utils.Log;

import de.greenrobot.event.EventBus;

/**
 * 将Volley返回的字符串解析为WebResult
 *
 */
public abstract class ResponseFactory<T> implements Response.Listener<String> {
    private TypeReference<WebResult<T>> reference;

    public abstract void parseResponse(WebResult<T> webResult);

    public ResponseFactory(TypeReference<WebResult<T>> reference) {
        this.reference = reference;
    }

    @Override
    public void onResponse(String jsonString) {
        //关闭加载框
        EventBus.getDefault().post(new DialogEvent(DialogEvent.CLOSE_DIALOG));
        Log.d("jsonString", jsonString);
        try {
            ObjectMapper mapper = new ObjectMapper();
            JsonParser jp = new JsonFactory().createParser(jsonString);
            // A parse failure, or an exception thrown by parseResponse itself, is caught and only
            // printed. For an unparseable reply the subclass gets no callback.
            WebResult<T> result = mapper.readValue(jp, this.reference);
            this.parseResponse(result);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
