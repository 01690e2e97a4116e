/*
 * Builds an XMPP IQ of type SET whose child element is a request in the jabber:iq:showspace
 * namespace wrapping the caller's raw XML body.
 */
package com.alsania.show.connector;

import android.text.TextUtils;

import org.jivesoftware.smack.packet.IQ;

public class ShowSpaceRequest extends IQ {
	private String body;


	public ShowSpaceRequest(){

	}

	public ShowSpaceRequest(String body) {
		if(TextUtils.isEmpty(body)){
			throw new RuntimeException("body is empty");
		}
		this.body = body;
		super.setType(Type.SET);
	}

	@Override
	public String getChildElementXML() {
		return "<request xmlns=\"jabber:iq:showspace\">"+ body +"</request>";
	}

	
}
