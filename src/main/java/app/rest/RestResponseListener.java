/*
 * Turns an HTTP response into a RestResult and routes it to the subclass's onSuccess or onFailure.
 * A 200 response is parsed as JSON; a result code of 0 counts as success, and when the result
 * carries a user the session owner gets it before onSuccess runs. Any other status, a thrown
 * failure or a cancellation becomes a failure result with code 255.
 */
package app.rest;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.TimeUtils;
import com.talrarel.coloringforadults.Rest.RestResult;

import java.net.HttpURLConnection;

/**
 * Обработчик ответ от сервера.
 */
public abstract class RestResponseListener implements Net.HttpResponseListener {
	
	private final String logTag = "RestResponseListener";
    private final AssetCache sessionOwner;
    /**
     * Stays 0 with the one-argument constructor, which turns off the elapsed-time log below.
     */
    private long startTime;

    public RestResponseListener(AssetCache sessionOwner) {
        this.sessionOwner = sessionOwner;
    }
    
    public RestResponseListener(AssetCache sessionOwner,long startTime) {
        this.sessionOwner = sessionOwner;
        this.startTime = startTime;
    }
    
    @Override
    public void handleHttpResponse(Net.HttpResponse httpResponse) {

        int status = httpResponse.getStatus().getStatusCode(); 
        // The body is read before the status branch so both the success and the error log can
        // include it.
        String response = httpResponse.getResultAsString();
        Gdx.app.debug("Status code ", ""+ status);
        
        if(status == HttpURLConnection.HTTP_OK) {    
            Gdx.app.debug(logTag, "Response:" + response);
            if(startTime>0){
                Gdx.app.log(logTag, "Time: " + TimeUtils.timeSinceMillis(startTime)/1000f + " s");
            }
            
            Json json = new Json();
            // A body that does not parse as RestResult makes fromJson throw out of this method, so
            // neither callback runs.
            RestResult result = json.fromJson(RestResult.class, response);
            
            if(result.result == 0) {
            	if(result.user != null) {
            		Gdx.app.log(logTag, "New Session");
            		// The user is stored before onSuccess so the callback already sees the new
            		// session.
            		sessionOwner.setUser(result.user);
            	}
                onSuccess(result);
            } else {
                onFailure(result);
            }
        } else {
            Gdx.app.error(logTag, "Response:" + response);
            onFailure(new RestResult(255, "Method failed!"));
        }
    }

    @Override
    public void failed(Throwable t) {
        Gdx.app.error(logTag, t.getMessage());
        onFailure(new RestResult(255, "Service crash"));
    }
    
    @Override
    public void cancelled() {
        onFailure(new RestResult(255, "Service crash"));
    }

    public abstract void onSuccess(RestResult result);

    public abstract void onFailure(RestResult result);
    
}
