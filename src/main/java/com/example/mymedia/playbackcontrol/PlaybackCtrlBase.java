/*
 * Abstract base for playback controllers tied to an Android Service and an integer id, created
 * with an empty PlaybackMediaInfo. Subclasses implement lifecycle, binding, transport, status and
 * volume operations, and events flow back through one PlaybackListener. GetVolume and GetMute
 * return nothing, while the listener has OnVolumeChanged and OnMuteChanged callbacks that carry
 * such values. SetPlayToDevice parks the listener while no play-to device is set.
 */
package com.example.mymedia.playbackcontrol;

import android.app.Service;
import android.graphics.Bitmap;

import com.example.mymedia.datatype.DeviceItemBase;

public abstract class PlaybackCtrlBase
{
  // Interface ========================================================
  public interface PlaybackListener
  {
    void onCompletion();
    void OnPlaybackReady(int iDuration);
    void OnStatusChanged(int iStatus);
    void OnProgressUpdate(int iNowPos);
    void OnSeekComplete();
    void OnBufferingUpdate(int iPercent);
    void OnPlayNewOk();
    void OnPlayCurrent();
    void OnPlayNewFailed();
    void OnVideoSizeChanged(int iWidth, int iHeight);
    void OnVolumeChanged(int iVolume);
    void OnMuteChanged(boolean bIsMute);
    void OnImageLoaded(Bitmap bmpImg, String strURL);
  }
  /**
   * Replaces the current listener directly and leaves the parked one untouched.
   */
  public void        SetPlaybackListener(PlaybackListener PlaybackListener) { m_PlaybackListener = PlaybackListener; }
  protected PlaybackListener  m_PlaybackListener    = null;
  // Listener kept aside while no play-to device is set
  protected PlaybackListener  m_PlaybackListenerBuf = null;
  protected DeviceItemBase  m_DevicePlayto        = null;
  public PlaybackCtrlBase(Service Service, int iID)
  {
    m_Service   = Service;
    this.iID    = iID;
    m_MediaInfo = new PlaybackMediaInfo();
  }
  protected Service  m_Service = null;
  protected int      iID       = 0;
  protected PlaybackMediaInfo  m_MediaInfo = null;
  // Function =======================================================
  // All-------------------------------------------------------------
  public void SetPlayToDevice(final DeviceItemBase DevicePlayto)
  {
    // With a null device the current listener is moved aside and cleared, so callbacks stop; with
    // a device, the parked one comes back only if no listener is set now. Example: listener L,
    // SetPlayToDevice(null) gives current null and parked L, then SetPlayToDevice(d) makes L
    // current again.
    m_DevicePlayto = DevicePlayto;
    if (m_DevicePlayto != null)
    {
      if (m_PlaybackListener == null)
      {
        SetPlaybackListener(m_PlaybackListenerBuf);
      }
    }
    else {
      if (m_PlaybackListener != null)
      {
        m_PlaybackListenerBuf = m_PlaybackListener;
        SetPlaybackListener(null);
      }
    }
  }
  public abstract void Initialize();
  public abstract void Destroy();
  // Bind
  public abstract void Bind();
  public abstract void Unbind();
  // Control

  public abstract void PlayNewMedia(final PlaybackMediaInfo MediaInfo);
  public abstract void Play();
  public abstract void Pause();
  public abstract void Seek(int iTime);
  public abstract void Stop();
  // Status
  public abstract int GetStatus();
  // Volume
  public abstract void GetVolume();
  public abstract void SetVolume(final int iVolume);
  public abstract void GetMute();
  public abstract void SetMute(final boolean bIsMute);
}
