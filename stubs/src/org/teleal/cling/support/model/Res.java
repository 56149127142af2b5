// Stands in for Cling 1.0's org.teleal.cling.support.model.Res over jUPnP (org.jupnp): one resource of a DIDL object.
package org.teleal.cling.support.model;

public class Res extends org.jupnp.support.model.Res
{
	public Res(org.jupnp.support.model.Res res)
	{
		super(res.getImportUri(), res.getProtocolInfo(), res.getSize(), res.getDuration(), res.getBitrate(),
				res.getSampleFrequency(), res.getBitsPerSample(), res.getNrAudioChannels(), res.getColorDepth(),
				res.getProtection(), res.getResolution(), res.getValue());
	}
}
