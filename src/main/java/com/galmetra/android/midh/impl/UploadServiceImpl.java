/*
 * Uploads a local file to the image upload endpoint by wrapping it as a URL resource and passing
 * it to the inherited upload helper, which returns the resulting Attachment.
 */
package com.galmetra.android.midh.impl;

import com.galmetra.android.midh.AbstractService;
import com.galmetra.android.midh.Constants;
import com.galmetra.android.midh.api.UploadService;
import com.galmetra.android.midh.model.Attachment;

import java.io.File;
import java.net.MalformedURLException;

import org.springframework.core.io.UrlResource;

public class UploadServiceImpl extends AbstractService implements UploadService{
	
	@Override
	public Attachment upload(File file) {
		// Stays null when the file's URI cannot be turned into a URL, so callers must be ready for
		// a null result.
		Attachment attachment=null;
		try{
			String api="/MidhImgUpload";
			UrlResource resource = new UrlResource(file.toURI());
			attachment=upload(Constants.getUploadUrl(api), resource,null);
		}catch(MalformedURLException ex){
			ex.printStackTrace();
		}		
		return attachment;
	}
}
