/*
 * Queries a UPnP renderer for what it is currently playing and hands the answer to a listener.
 * SetPlayTVtoPAD stores the target device under a lock and at once starts the chain. GetMediaInfo
 * finds the AVTransport service and sends GetTransportInfo. When the renderer reports playing,
 * GetPositionInfo asks for the track URI, metadata and elapsed time, sends Stop and reports; any
 * other state is reported at once with empty track fields. Replies arrive in Cling callbacks after
 * the calling method has returned, and a failed query reaches the listener as its error message.
 */
package com.example.mymedia.playbackcontrol;

import android.app.Activity;

import com.example.mymedia.datatype.DeviceItemBase;
import com.example.mymedia.datatype.DeviceItemUpnp;
import com.example.mymedia.globalFunction.GlobalFunction;

import org.teleal.cling.android.AndroidUpnpService;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.message.UpnpResponse;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.UDAServiceType;
import org.teleal.cling.support.model.PositionInfo;
import org.teleal.cling.support.model.TransportInfo;

public class PlaybackCtrlTVToPAD extends Activity {

	/**
	 * Receives the outcome of one query chain: either the transport state with track URI, metadata
	 * and relative time (empty strings when not playing), or the failure message of whichever
	 * query failed.
	 */
	public interface PlaybackCtrlTVToPADListener {
		public void OnGetTVtoPADMedia(String strStatus, String strTrackUri, String strTrackMetaData, String strRelTime);
		public void OnGetTVtoPADMediaFailed (String strErrorMsg);
	}

	private PlaybackCtrlTVToPADListener 	m_playBackLisener      = null;	
	private AndroidUpnpService 				upnpService            = null;
	private DeviceItemBase     				m_DevicePlayto         = null;
	private Object             				objLockDevicePlayto    = new Object();

	public PlaybackCtrlTVToPAD (AndroidUpnpService upnpService, 
					PlaybackCtrlTVToPADListener m_PlaybackCtrlTVToPADListenerer) {
		this.upnpService    = upnpService;
		m_playBackLisener  = m_PlaybackCtrlTVToPADListenerer;
	}
	
	public void SetPlayTVtoPAD(DeviceItemBase m_DeviceToPlay) {
		if (m_DeviceToPlay != null) {
			GlobalFunction.getInstance().Log("[PlaybackCtrlDMR-SetPlayToDevice] Device Name:" + m_DeviceToPlay.GetDisplayName());
		} else {
			GlobalFunction.getInstance().Log("[PlaybackCtrlDMR-SetPlayToDevice] Device Name:null");
		}

		// FindService takes this same lock while this thread still holds it; Java monitors are
		// reentrant, so that does not block. Holding the lock keeps the device from being swapped
		// between the assignment and the service lookup.
		synchronized (objLockDevicePlayto) {
			m_DevicePlayto = m_DeviceToPlay;
			GetMediaInfo();
		}
	}

	/**
	 * Returns null when no device is set, when the device is not a UPnP one, or when it has no
	 * such service; callers then send nothing, so the listener is never called.
	 */
	private Service FindService(String strServiceType) {
		synchronized (objLockDevicePlayto) {
			Service MediaService = null;
			if (m_DevicePlayto != null) {
				// device type 0 is a UPnP device
				if (m_DevicePlayto.GetDeviceType() == DeviceItemBase.DEVICETYPE_UPNP) {
					MediaService = ((DeviceItemUpnp) m_DevicePlayto).getDevice()
							.findService(new UDAServiceType(strServiceType));
				}
			}
			return MediaService;
		}
	}

	/**
	 * Runs only after the transport state was read as playing, on the service that was asked, with
	 * the state that reply read; a device set since then gets neither this query nor its Stop.
	 */
	public void GetPositionInfo(final Service AVTransportService, final String strPlayingState)
	{
		if (AVTransportService != null) {
			upnpService
				.getControlPoint()
				.execute(
					new org.teleal.cling.support.avtransport.callback.GetPositionInfo(AVTransportService) {
						public void success(ActionInvocation invocation)
						{
							GlobalFunction.getInstance().Log(
									"[PlaybackCtrlDMR-GetPositionInfo] success");
							// In Cling's GetPositionInfo callback, super.success is what builds
							// the PositionInfo and calls received; without it no result would be
							// reported.
							super.success(invocation);
						}

						public void failure(ActionInvocation invocation, UpnpResponse operation,
								String defaultMsg)
						{
							GlobalFunction.getInstance()
								.Log("[PlaybackCtrlDMR-GetPositionInfo] failure :"
													+ defaultMsg);
							m_playBackLisener
								.OnGetTVtoPADMediaFailed(defaultMsg);

						}

						public void received(ActionInvocation invocation,
								PositionInfo positionInfo)
						{
							// Stop is sent before the listener hears the position, and its outcome
							// is only logged, so the report neither waits for the Stop nor depends
							// on it succeeding.
							Stop(AVTransportService);
							m_playBackLisener.OnGetTVtoPADMedia(
								strPlayingState,
								positionInfo.getTrackURI(),
								positionInfo.getTrackMetaData(),
								positionInfo.getRelTime());
						}
					});
			}
	}

	/**
	 * Executes Action to retrieve Media information
	 */
	public void GetMediaInfo()
	{ 
		Service AVTransportService = FindService("AVTransport");

		if (AVTransportService != null) {
			upnpService.getControlPoint().execute(
				new org.teleal.cling.support.avtransport.callback.GetTransportInfo(
						AVTransportService) {
					public void success(ActionInvocation invocation)
					{
						GlobalFunction.getInstance().Log(
								"[PlaybackCtrlDMR-GetTransportInfo] success");
						// Needed so that Cling builds the TransportInfo and calls received.
						super.success(invocation);
					}

					public void failure(ActionInvocation invocation,
								UpnpResponse operation, String defaultMsg)
					{
						GlobalFunction.getInstance().Log(
								"[PlaybackCtrlDMR-GetTransportInfo] failure :"
										+ defaultMsg);
						m_playBackLisener
								.OnGetTVtoPADMediaFailed(defaultMsg);
					}

					public void received(ActionInvocation invocation,
								TransportInfo transportInfo)
					{
						String strStatus = transportInfo.getCurrentTransportState().getValue();
						GlobalFunction.getInstance().QuickLog(
								"[AVTransport-GetTransportInfo] received : "
										+ strStatus);


						// The playing check below compares the reply's own spelling, while the
						// listener always gets the uppercased form.
						String strStatusUpper = strStatus.toUpperCase();
						// The position reply arrives in a separate callback and has to report
						// the same state, of the same device.
						if (strStatus.compareTo(PlaybackCtrlDefine.STATUSSTR_PALYING) == 0) {
							GetPositionInfo(AVTransportService, strStatusUpper);
						} else {
							// A state other than playing ends the chain: no position query and no
							// Stop, just the state with three empty strings.
							m_playBackLisener.OnGetTVtoPADMedia(
									strStatusUpper, "", "", "");
						}
					}
				});
		}
	}

	/**
	 * Only logs its outcome; neither success nor failure reaches the listener.
	 */
	public void Stop(Service AVTransportService)
	{
		if (AVTransportService != null) {
			upnpService
				.getControlPoint()
				.execute(
					new org.teleal.cling.support.avtransport.callback.Stop(
							AVTransportService) {
						public void success(ActionInvocation invocation)
						{
							GlobalFunction
									.getInstance()
									.Log(
											"[PlaybackCtrlTVToPAD-Stop] success");
						}

						public void failure(ActionInvocation invocation,
								UpnpResponse operation, String defaultMsg)
						{
							GlobalFunction.getInstance().Log(
									"[PlaybackCtrlTVToPAD-Stop] failure : "
											+ defaultMsg);
						}
					});


		}
	}


}
