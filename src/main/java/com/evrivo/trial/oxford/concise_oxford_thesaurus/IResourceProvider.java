package com.evrivo.trial.oxford.concise_oxford_thesaurus;

import java.io.InputStream;

/**
 * This interface provides access to resources by name.
 */
public interface IResourceProvider
{
    /**
     * Streams a resource by name; one MIME type covers every resource of a provider.
     */
    InputStream getResourceAsStream(String resourceName);
    String getMimeType();
    boolean isThreadSafe();                                     //TODO: get rid of this
}
