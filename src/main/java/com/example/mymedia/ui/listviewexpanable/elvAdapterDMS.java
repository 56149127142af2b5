/*
 * Backs an ExpandableListView with three fixed device groups (local, nearby, relay) held as
 * GroupEntityDMS entries, and draws their headers and device rows. Callers add, insert, remove,
 * clear and select devices through methods that find a group by its id, and each change calls
 * notifyDataSetChanged so the list redraws. The list itself asks for views by group position, and
 * expand and collapse events write the expanded flag back onto the group so the header icon can
 * follow it. Refresh-button and logout-button clicks are passed to an optional
 * elvAdapterDMSListener.
 */
package com.example.mymedia.ui.listviewexpanable;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltario.mymedia.R;
import com.example.mymedia.datatype.DeviceItemBase;
import com.example.mymedia.datatype.DeviceItemRelay;

import java.util.ArrayList;
import java.util.List;

/**
 * Groups are created once in the constructor and never added or removed, so the group count is
 * always three.
 */
public class elvAdapterDMS extends BaseExpandableListAdapter {

    /**
     * Used to load the group titles in the constructor and to inflate row layouts.
     */
    private Context contextParent = null;

    /**
     * Kept only so the constructor can attach the expand and collapse listeners.
     */
    private ExpandableListView elvDMS = null;

    /**
     * Group Lists
     */
    private List<GroupEntityDMS> listGroupDMS = null;

    ////////////////////////////////////////////////////////////////////////////

    /**
     * Callback
     */
    public interface elvAdapterDMSListener {
        // Click Refresh List
        void OnGroupRefreshClickListener(int iGroupId);

        // Click Logout Relay device
        void OnItemLogoutClickListener();
    }
    /**
     * May be null; both click handlers check it first, so clicks are dropped when no listener was
     * given.
     */
    private elvAdapterDMSListener m_elvAdapterDMSListener = null;

    /**
     * Constructor
     */
    public elvAdapterDMS(Context pContext, ExpandableListView pExpandableListView, elvAdapterDMSListener m_elvAdapterDMSListener) {
        contextParent = pContext;

        elvDMS = pExpandableListView;

        this.m_elvAdapterDMSListener = m_elvAdapterDMSListener;

        // Insertion order fixes the group positions: local is 0, nearby is 1 and relay is 2.
        // ExpandableListView callbacks pass these positions, while the device methods below look
        // groups up by id.
        listGroupDMS = new ArrayList<GroupEntityDMS>();

        // Add Group List Entity
        GroupEntityDMS groupLocal = new GroupEntityDMS(GroupEntityDMS.GROUPID_LOCAL, contextParent.getString(R.string.slidemenu_local_title));
        listGroupDMS.add(groupLocal);
        GroupEntityDMS groupNearby = new GroupEntityDMS(GroupEntityDMS.GROUPID_NEARBY, contextParent.getString(R.string.slidemenu_nearby_title));
        listGroupDMS.add(groupNearby);
        GroupEntityDMS groupRelay = new GroupEntityDMS(GroupEntityDMS.GROUPID_RELAY, contextParent.getString(R.string.slidemenu_relay_title));
        listGroupDMS.add(groupRelay);

        // Add Event Listener
        elvDMS.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener(){
            @Override
            public void onGroupExpand(int groupPosition) {
                // The listener gets a position, which indexes listGroupDMS directly, and stores
                // the state that getGroupView reads to pick the expand icon.
                listGroupDMS.get(groupPosition).SetIsExpanded(true);
            }
        });
        elvDMS.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int groupPosition) {
                listGroupDMS.get(groupPosition).SetIsExpanded(false);
            }
        });
    }

    /**
     * Public Function
     */
    // Get DeviceItem form GroupEntity
    public DeviceItemBase GetDevice(int iGroupId, int iPosition) {
        // Stays null when no group has this id; otherwise it is whatever the group's GetItem
        // returns for the position.
        DeviceItemBase m_DevItem = null;

        GroupEntityDMS m_GroupEntity = GetGroupEntity(iGroupId);
        if ( m_GroupEntity != null ) {
            m_DevItem = m_GroupEntity.GetItem(iPosition);
        }

        return m_DevItem;
    }

    // Get Group Title
    public String GetGroupTitle(int iGroupId) {
        // Gives an empty string rather than null when the id matches no group.
        String strTitle = "";

        GroupEntityDMS m_GroupEntity = GetGroupEntity(iGroupId);
        if ( m_GroupEntity != null ) {
            strTitle = m_GroupEntity.GetTitle();
        }

        return strTitle;
    }

    // Get position of DeviceItem in GroupEntity. If GroupEntity not found return -1
    public int GetPosition(int iGroupId, String strDeviceId) {
        // -1 also means the group id is unknown; for a known group, the group's own GetPosition
        // decides the value.
        int iPosition = -1;

        for ( int i = 0; i < listGroupDMS.size(); i++ ) {
            if ( listGroupDMS.get(i).GetId() == iGroupId ) {
                iPosition = listGroupDMS.get(i).GetPosition(strDeviceId);

                break;
            }
        }

        return iPosition;
    }

    // Get GroupEntity by Group Id. If not find return null
    private GroupEntityDMS GetGroupEntity(int iGroupId) {
        // Linear scan by id where the first match wins, so the result does not depend on where the
        // group sits in the list.
        GroupEntityDMS m_GroupEntity = null;
        for ( int i = 0; i < listGroupDMS.size(); i++ ) {
            if ( listGroupDMS.get(i).GetId() == iGroupId ) {
                m_GroupEntity = listGroupDMS.get(i);

                break;
            }
        }

        return m_GroupEntity;
    }

    // Add DeviceItem to GroupEntity
    public void addDevice(int iGroupId, DeviceItemBase m_DevItem) {
        GroupEntityDMS m_GroupEntity = GetGroupEntity(iGroupId);
        if ( m_GroupEntity != null ) {
            String strDevId = m_DevItem.GetDeviceId();
            // Duplicates are found by device id. An existing entry with the same id is removed
            // first, so adding a known device again replaces it rather than listing it twice, and
            // it goes wherever AddItem appends it instead of its old slot.
            int iPosition = GetPosition(iGroupId, strDevId);
            if ( iPosition >= 0 ) {
                // Remove it
                RemoveDevice(iGroupId, strDevId);
            }

            m_GroupEntity.AddItem(m_DevItem);

            // When an entry was replaced, RemoveDevice has already notified once, so observers see
            // two changes.
            notifyDataSetChanged();
        }
    }

    // Insert DeviceItem to GroupEntity
    public void addDevice(int iGroupId, int iPosition, DeviceItemBase m_DevItem) {
        GroupEntityDMS m_GroupEntity = GetGroupEntity(iGroupId);
        if ( m_GroupEntity != null ) {
            // Unlike the other overload, there is no duplicate-id check here, so the same device
            // can be listed twice.
            m_GroupEntity.AddItem(iPosition, m_DevItem);

            notifyDataSetChanged();
        }
    }

    // Remove DeviceItem from GroupEntity
    public void RemoveDevice(int iGroupId, String strDeviceId) {
        // An unknown group id is ignored, with no change and no redraw.
        GroupEntityDMS m_GroupEntity = GetGroupEntity(iGroupId);
        if ( m_GroupEntity != null ) {
            m_GroupEntity.RemoveItem(strDeviceId);

            notifyDataSetChanged();
        }
    }

    // Clear DeviceItems of GroupEntity, starting at iBeginIndex
    public void ClearDevice(int iGroupId, int iBeginIndex) {
        // The count is read once before the loop; a start index at or past it means there is
        // nothing to clear.
        int iItemNum = listGroupDMS.get(iGroupId).GetItemNum();
        if ( iBeginIndex >= iItemNum ) {
            return;
        }

        for ( int i = iBeginIndex; i < iItemNum; i++ ) {
            // Each pass reads the device at iBeginIndex, expecting later items to move down after
            // each removal; with 5 items and iBeginIndex 2, it makes three passes and leaves
            // indexes 0 and 1.
            RemoveDevice(iGroupId, GetDevice(iGroupId, iBeginIndex).GetDeviceId());
        }
    }

    // Set Selected DeviceItem
    public void SetSelDevice(int iGroupIndex, int iChildIndex) {
        // iGroupIndex is a list position, such as the one ExpandableListView reports, not a group
        // id.
        DeviceItemBase m_DeviceItem = listGroupDMS.get(iGroupIndex).GetItem(iChildIndex);
        if ( m_DeviceItem != null ) {
            // Clear Selected DeviceItem
            ClearSelected();

            m_DeviceItem.SetIsSelected(true);

            notifyDataSetChanged();
        }
    }

    // Get Selected DeviceItem
    public DeviceItemBase GetSelDevice() {
        DeviceItemBase m_DeviceItem = null;
        // Groups are scanned in list order (local, nearby, relay), and the first group that
        // reports a selection wins.
        for ( int i = 0; i < listGroupDMS.size(); i++ ) {
            GroupEntityDMS m_GroupEntity = listGroupDMS.get(i);
            if ( m_GroupEntity != null ) {
                DeviceItemBase m_SelDeviceItem = m_GroupEntity.GetSelDevice();
                if ( m_SelDeviceItem != null ) {
                    m_DeviceItem = m_SelDeviceItem;

                    break;
                }
            }
        }

        return m_DeviceItem;
    }

    // Clear Selected DeviceItem
    public void ClearSelected() {
        for ( int i = 0; i < listGroupDMS.size(); i++ ) {
            GroupEntityDMS m_GroupEntity = listGroupDMS.get(i);
            if ( m_GroupEntity != null ) {
                m_GroupEntity.ClearSelected();
            }
        }
    }

    // Change Relay Device Login Status
    public void ChangeRelayLoginStatus(boolean bIsLogin, String strDisplayName) {
        // The relay login state lives on the first item of the relay group. It changes only when
        // that item has the relay-login type; otherwise nothing changes and no redraw happens.
        DeviceItemBase m_DeviceItem = GetDevice(GroupEntityDMS.GROUPID_RELAY,0);
        if ( m_DeviceItem != null ) {
            if ( m_DeviceItem.GetDeviceType() == DeviceItemBase.DEVICETYPE_RELAY_LOGIN ) {
                ((DeviceItemRelay)m_DeviceItem).SetIsRelayLogin(bIsLogin);
                ((DeviceItemRelay)m_DeviceItem).SetDisplayName(strDisplayName);

                notifyDataSetChanged();
            }
        }
    }

    ////////////////////////////////////////////////////////////////////////////

    /**
     * Overrides
     */
    @Override
    public String getChild(int groupPosition, int childPosition) {
        // Returns the display name, not the device object; callers wanting the device use
        // GetDevice.
        return listGroupDMS.get(groupPosition).GetItem(childPosition).GetDisplayName();
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Each child of a group reports its own position as its id.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        ItemHolderDMS iHolderDMS = null;

        // The holder is stored as the view tag, so only newly inflated rows build it, and recycled
        // rows reuse theirs.
        if(convertView==null) {
            convertView = LayoutInflater.from(contextParent).inflate(R.layout.elistitem_item_dms, null);

            iHolderDMS = new ItemHolderDMS(convertView);

            convertView.setTag(iHolderDMS);
        }
        else {
            iHolderDMS = (ItemHolderDMS) convertView.getTag();
        }

        ImageView ivType = iHolderDMS.getImageView_Type();

        TextView tvDeviceTitle = iHolderDMS.getTextView_DeviceTitle();

        ImageView ivStatus = iHolderDMS.getImageView_Status();

        ImageView ivBottomLine = iHolderDMS.getImageView_BottomLine();

        DeviceItemBase m_DevItem = listGroupDMS.get(groupPosition).GetItem(childPosition);
        if ( m_DevItem != null ) {
            tvDeviceTitle.setText(m_DevItem.GetDisplayName());
        }
        // Both branches set icon, colour and background because a recycled row keeps whatever
        // styling it had for its previous device.
        if ( m_DevItem.GetIsSelected() ) {
            ivType.setImageResource(R.drawable.slidemenu_elv_item_icon_focus);
            tvDeviceTitle.setTextColor(convertView.getResources().getColor(R.drawable.global_text_color_tab_d));
            convertView.setBackgroundResource(R.drawable.slidemenu_elv_item_bg_o);
        } else {
            ivType.setImageResource(R.drawable.slidemenu_elv_item_icon);
            tvDeviceTitle.setTextColor(convertView.getResources().getColor(R.drawable.global_text_color));
            convertView.setBackgroundResource(R.drawable.slidemenu_elv_item_bg_n);
        }
        // Unknown status hides the icon. Online and offline set their images, and any other status
        // keeps the image left from the recycled row.
        if ( m_DevItem.GetDeviceStatus() == DeviceItemBase.DEVICESTAT_UNKNOWN ) {
            ivStatus.setVisibility(View.INVISIBLE);
        } else {
            ivStatus.setVisibility(View.VISIBLE);
            if ( m_DevItem.GetDeviceStatus() == DeviceItemBase.DEVICESTAT_ONLINE ) {
                ivStatus.setImageResource(R.drawable.slidemenu_elv_item_online);
            } else if ( m_DevItem.GetDeviceStatus() == DeviceItemBase.DEVICESTAT_OFFLINE ) {
                ivStatus.setImageResource(R.drawable.slidemenu_elv_item_offline);
            }
        }

        // Hidden by default; only a logged-in relay-login row shows it again below.
        ImageButton btnReserved = iHolderDMS.getImageButton_Reserved();
        // Not show
        btnReserved.setVisibility(View.INVISIBLE);

        // This branch runs after the selection styling, so its text colour overrides the selected
        // or normal colour for relay-login rows.
        if ( m_DevItem.GetDeviceType() == DeviceItemBase.DEVICETYPE_RELAY_LOGIN ) {
            // Set Text color
            tvDeviceTitle.setTextColor(convertView.getResources().getColor(R.drawable.sidemenu_text_color_group));
            // Relay Device
            if (!((DeviceItemRelay) m_DevItem).GetIsRelayLogin()) {
                // Not Login
                ivType.setImageResource(R.drawable.slidemenu_elv_item_login);
                btnReserved.setVisibility(View.INVISIBLE);
            } else {
                // Already Login
                ivType.setImageResource(R.drawable.slidemenu_elv_item_protrait);
                btnReserved.setBackgroundResource(R.color.elv_btn_logout_selector);
                btnReserved.setVisibility(View.VISIBLE);
                // A new listener is attached on every bind. Rows that are not logged in keep any
                // old listener, but their button is invisible.
                btnReserved.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (m_elvAdapterDMSListener != null) {
                            m_elvAdapterDMSListener.OnItemLogoutClickListener();
                        }
                    }
                });
            }
            // Bottom Line Show
            ivBottomLine.setVisibility(View.VISIBLE);
        } else {
            // Bottom Line Hide
            ivBottomLine.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Group position indexes the list directly, matching the positions ExpandableListView
        // uses.
        return listGroupDMS.get(groupPosition).GetItemNum();
    }

    @Override
    public Object getGroup(int groupPosition) {
        // A position at or past the group count gives null instead of throwing.
        return groupPosition < listGroupDMS.size() ? listGroupDMS.get(groupPosition) : null;
    }

    @Override
    public int getGroupCount() {
        return listGroupDMS.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Returns the group's constant id, which with hasStableIds lets the list keep expansion
        // state across redraws; -1 past the end.
        return groupPosition < listGroupDMS.size() ? listGroupDMS.get(groupPosition).GetId() : -1;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        GroupHolderDMS gHolderDMS = null;

        if(convertView==null) {
            convertView = LayoutInflater.from(contextParent).inflate(R.layout.elistitem_group_dms, null);

            gHolderDMS = new GroupHolderDMS(convertView);

            convertView.setTag(gHolderDMS);
        }
        else {
            gHolderDMS = (GroupHolderDMS) convertView.getTag();
        }

        ImageView ivExpandStatus = gHolderDMS.getImageView_ExpandStatus();

        ImageButton btnRefresh = gHolderDMS.getButton_Refresh();
        // The group id is kept in the button tag and read back from the clicked view, so the
        // callback reports the group this row is currently bound to.
        btnRefresh.setTag(listGroupDMS.get(groupPosition).GetId());
        btnRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ( m_elvAdapterDMSListener != null ) {
                    m_elvAdapterDMSListener.OnGroupRefreshClickListener((Integer) v.getTag());
                }
            }
        });

        TextView tvGroupTitle = gHolderDMS.getTextView_GroupTitle();

        // Uses the flag kept by the expand and collapse listeners rather than the isExpanded
        // argument.
        if(listGroupDMS.get(groupPosition).bIsExpanded){
            ivExpandStatus.setImageResource(R.drawable.slidemenu_elv_group_expand);
        }
        else{
            ivExpandStatus.setImageResource(R.drawable.slidemenu_elv_group_nonexpand);
        }

        // Local never shows refresh, relay shows it only when logged in, and nearby always shows
        // it.
        if (listGroupDMS.get(groupPosition).GetId() == GroupEntityDMS.GROUPID_LOCAL ) {
            // Hide Refresh Button
            btnRefresh.setVisibility(View.INVISIBLE);
        } else if ( listGroupDMS.get(groupPosition).GetId() == GroupEntityDMS.GROUPID_RELAY ) {
            // Show Refresh button only when the relay device is logged in
            DeviceItemRelay m_DevItem = (DeviceItemRelay)listGroupDMS.get(groupPosition).GetItem(0);
            // The first relay item is cast to DeviceItemRelay; an empty relay group gives null
            // here and hides the button.
            if ( m_DevItem != null && m_DevItem.GetIsRelayLogin() == true ) {
                // Relay device and already login, show Refresh button
                btnRefresh.setVisibility(View.VISIBLE);
            } else {
                // Hide Refresh Button
                btnRefresh.setVisibility(View.INVISIBLE);
            }
        } else {
            // Nearby Group
            // Show Refresh Button
            btnRefresh.setVisibility(View.VISIBLE);
        }

        tvGroupTitle.setText(listGroupDMS.get(groupPosition).GetTitle());

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // Group ids are the fixed group constants, and child ids are their positions within the
        // group.
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every device row accepts clicks, including the relay login row.
        return true;
    }

    ////////////////////////////////////////////////////////////////////////////

}
