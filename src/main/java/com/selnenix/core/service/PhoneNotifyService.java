/*
 * Triggers two phone notifications, a mailbox check and a fax check, by sending a PUT with the
 * number to dial as the body.
 */
package com.selnenix.core.service;

import org.springframework.web.client.RestTemplate;

public class PhoneNotifyService {
    
    private RestTemplate restTemplate;
    
    public void setRestTemplate(RestTemplate restTemplate) {
        this.restTemplate = restTemplate;
    }
    
    public void notifyPhoneMailBox(String strPhoneToDial) throws Exception {
        String restURL = "https://api.takeaway-platform.example/rest/phone-notify/notify-mailbox-check";
        // PUT reads no response, so a call signals success only by not throwing; an error status
        // surfaces as a RestClientException.
        restTemplate.put(restURL, strPhoneToDial);
    }
    
    public void notifyPhoneFaxMachine(String strPhoneToDial) throws Exception {
        String restURL = "https://api.takeaway-platform.example/rest/phone-notify/notify-fax-check";
        restTemplate.put(restURL, strPhoneToDial);
    }
}
