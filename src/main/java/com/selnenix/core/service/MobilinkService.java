/*
 * Sends a text message by posting a form-encoded body straight to an HTTP SMS gateway with
 * HttpURLConnection, and reports the outcome as a Future that is already complete when it is
 * returned.
 */
package com.selnenix.core.service;

import java.io.DataOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.Future;

import org.springframework.scheduling.annotation.AsyncResult;
import org.springframework.web.client.RestTemplate;

public class MobilinkService {

	private RestTemplate restTemplate;

	public void setRestTemplate(RestTemplate restTemplate) {
		this.restTemplate = restTemplate;
	}

	/**
	 * Returns true only when the gateway answers 200 OK. Any other status, or any exception while
	 * connecting, writing or reading, gives false, so callers cannot tell a rejected message from
	 * a network failure. A null cellNum or message throws inside the try and also ends as false.
	 */
	public Future<Boolean> sendSMS(String cellNum, String message) {
		try {
			URL obj = new URL("http://203.0.113.10:10009/bvm/index.php/api/quickSms");
			HttpURLConnection uc = (HttpURLConnection) obj.openConnection();
			uc.setRequestMethod("POST");
			uc.setRequestProperty("HTTP_X_USERNAME", "YOUR_SMS_USERNAME");
			uc.setRequestProperty("HTTP_X_PASSWORD", "YOUR_SMS_PASSWORD");
			uc.setUseCaches(false);
			uc.setDoInput(true);
			uc.setDoOutput(true);
			DataOutputStream wr = new DataOutputStream(uc.getOutputStream());
			// the number is sent without its leading zero
			String urlParameters = "msisdn=" + URLEncoder.encode(cellNum.startsWith("0") ? cellNum.substring(1, cellNum.length()) : cellNum, "UTF-8")
                        	+ "&text=" + URLEncoder.encode(message, "UTF-8") + "&mask=" + URLEncoder.encode("DemoBrand", "UTF-8");
			// URLEncoder output is ASCII, so writeBytes, which keeps only the low byte of each
			// char, loses nothing; a cellNum of 0123 is sent as msisdn=123.
			wr.writeBytes(urlParameters);
			wr.flush();
			wr.close();

			// Reading the response code completes the exchange with the gateway.
			if (uc.getResponseCode() == HttpURLConnection.HTTP_OK) {
				uc.disconnect();
				return new AsyncResult<Boolean>(true);
			} else {
				uc.disconnect();
				return new AsyncResult<Boolean>(false);
			}
		} catch (final Exception e) {
			e.printStackTrace();
		}
		return new AsyncResult<Boolean>(false);
	}
}
