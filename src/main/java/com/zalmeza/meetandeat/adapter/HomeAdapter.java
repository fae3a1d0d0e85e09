/*
 * Binds a RecyclerView of user profile cards. Each card shows a picture, an online badge, the
 * name, an age-and-place line with a photo count, and a status, while CardAdapterHelper is given
 * each card at create and bind time. Tapping a card's picture opens a full-screen dialog with a
 * photo pager and a sliding panel of status and comma-separated hobbies. Both the card's and the
 * dialog's message icons store the chosen person in the static personBean before starting
 * ActivityChat, since the Intent carries only the FROM_HOME origin. The dialog's pager position
 * lives in the adapter field imagPo, which is reset each time a dialog opens.
 */
package com.zalmeza.meetandeat.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalmeza.meetandeat.ActivityChat;
import com.zalmeza.meetandeat.R;
import com.zalmeza.meetandeat.model.UsersDataByFilter;
import com.zalmeza.meetandeat.util.Constants;
import com.zalmeza.meetandeat.util.DATA;
import com.zalmeza.meetandeat.util.SharedPrefsHelper;
import com.nex3z.flowlayout.FlowLayout;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.view.jameson.library.CardAdapterHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class HomeAdapter extends RecyclerView.Adapter<HomeAdapter.ViewHolder> {
    ArrayList<UsersDataByFilter> mList;
    /**
     * The card-gallery helper is given each view at create time, and again at bind time together
     * with the position and item count.
     */
    private CardAdapterHelper mCardAdapterHelper = new CardAdapterHelper();
    /**
     * The cards prefix this base to non-social picture names, while the dialog instead uses the
     * logged-in user's asset URL from SharedPrefsHelper.
     */
    String assests_url;
    Activity activity;
    /**
     * Index of the picture shown in the open dialog; there is one field for the whole adapter, and
     * showDialog resets it to 0.
     */
    int imagPo = 0;
    /**
     * Static so that code outside the adapter can read the person chosen for chat; each message
     * tap overwrites it, and nothing here clears it.
     */
    public static UsersDataByFilter personBean;
    public HomeAdapter(Activity activity,ArrayList<UsersDataByFilter> list,String url) {
        // The caller's list is kept by reference, so addPersons and getItems work on that same
        // list.
        mList = list;
        assests_url = url;
        this.activity = activity;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_card_item, parent, false);
        mCardAdapterHelper.onCreateViewHolder(parent, view);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        mCardAdapterHelper.onBindViewHolder(holder.itemView, position, getItemCount());
        if (mList.get(position).getIs_online().equalsIgnoreCase("1")){
            holder.txt_online.setVisibility(View.VISIBLE);
        }else {
            holder.txt_online.setVisibility(View.GONE);
        }

        // Use the first picture marked as profile picture; social pictures carry a full URL
        String url = "";
        // The loop expects getIs_pro and getIs_social to be at least as long as getPics, indexed
        // in parallel. Example: pics [a, b], is_pro ["0","1"], is_social ["0","0"] give
        // assests_url + "b". With no pro picture, or no pictures at all, url stays empty when it
        // is passed to loadImageFromURL.
        for (int i = 0; i < mList.get(position).getPics().size(); i++) {
            if (mList.get(position).getIs_pro().get(i).equalsIgnoreCase("1")) {
                if(mList.get(position).getIs_social().get(i).equalsIgnoreCase("1")){
                    url = mList.get(position).getPics().get(i);
                }else {
                    url = assests_url + mList.get(position).getPics().get(i);
                }
                break;
            } else {
                url = "";
            }
        }

        DATA.loadImageFromURL(url, holder.imageView, R.drawable.image_placeholder);
        // Dots in the full name become spaces, so "first.last" shows as "first last".
        String name = mList.get(position).getFull_name().replace(".", " ");
        holder.txt_pName.setText("" + name);
        // The count picks the label: 3 pictures give "25 years | City, Country | 3 Photos", while
        // 1 or 0 use the singular "Photo".
        if (mList.get(position).getPics().size() > 1) {
            holder.txt_basicInfo.setText(mList.get(position).getAge() + " years" + " | " + mList.get(position).getCity() + ", " + mList.get(position).getCountry() + " | " + mList.get(position).getPics().size() + " Photos");
        } else if (mList.get(position).getPics().size() == 1) {
            holder.txt_basicInfo.setText(mList.get(position).getAge() + " years" + " | " + mList.get(position).getCity() + ", " + mList.get(position).getCountry() + " | " + mList.get(position).getPics().size() + " Photo");
        } else if (mList.get(position).getPics().size() == 0) {
            holder.txt_basicInfo.setText(mList.get(position).getAge() + " years" + " | " + mList.get(position).getCity() + ", " + mList.get(position).getCountry() + " | " + 0 + " Photo");
        }

        holder.iv_msg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The person is passed through the static field, not the Intent, and finishing the
                // host activity takes this list out of the back stack.
                personBean = mList.get(position);
                Intent intent = new Intent(activity.getApplicationContext(), ActivityChat.class);
                intent.putExtra(Constants.FROM_COMING, Constants.FROM_HOME);
                activity.startActivity(intent);
                activity.finish();
            }
        });

        // An empty status hides the view as INVISIBLE, which keeps its space in the card, whereas
        // the dialog uses GONE.
        if (mList.get(position).getProfile_status().equalsIgnoreCase("")) {
            holder.txt_status.setVisibility(View.INVISIBLE);
        } else if (!mList.get(position).getProfile_status().equalsIgnoreCase("")) {
            holder.txt_status.setVisibility(View.VISIBLE);
            holder.txt_status.setText("" + mList.get(position).getProfile_status());
        }

        // A tap on the picture is forwarded to viewimage, so both views share the one handler that
        // opens the dialog for this row's person.
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.viewimage.performClick();
            }
        });

        holder.viewimage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog(mList.get(position));
            }
        });
    }


    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * 获取数据
     *
     */
    public List<UsersDataByFilter> getItems() {
        // Returns the live list, not a copy, so changes made through it show up after the next
        // notify.
        return mList;
    }


    /**
     * Looks up the card's views once per created holder, so onBindViewHolder only has to set their
     * content.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public final ImageView imageView, iv_msg,viewimage;
        public final TextView txt_online, txt_pName, txt_basicInfo,txt_status;

        public ViewHolder(View view) {
            super(view);
            imageView = view.findViewById(R.id.imageView);
            viewimage = view.findViewById(R.id.viewimage);
            iv_msg = view.findViewById(R.id.iv_msg);
            txt_online = view.findViewById(R.id.txt_online);
            txt_pName = view.findViewById(R.id.txt_pName);
            txt_basicInfo = view.findViewById(R.id.txt_basicInfo);
            txt_status = view.findViewById(R.id.txt_status);
        }
    }

    /**
     * Builds a fresh full-screen dialog on each call. Its listeners capture tempPersonBean and
     * this dialog's views, but the picture index they share is the adapter-wide imagPo.
     */
    private void showDialog(final UsersDataByFilter tempPersonBean) {
        // Each dialog starts at the first picture.
        imagPo = 0;
        final Dialog dialog = new Dialog(activity,android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(R.layout.test_profile_view_dialog);

        final ImageView profileImage = dialog.findViewById(R.id.imgPV);
        ImageView cancelViewAs = dialog.findViewById(R.id.cancel_viewAs);
        final ImageView nextImage = dialog.findViewById(R.id.nxtPV);
        final ImageView backImage = dialog.findViewById(R.id.backPV);
        final TextView noImgText = dialog.findViewById(R.id.noImgTxt);
        final View gradientBg = dialog.findViewById(R.id.gradient_bg);
        final FlowLayout flowBusiness = dialog.findViewById(R.id.flowBusiness);
        final SlidingUpPanelLayout sliding_layout = dialog.findViewById(R.id.sliding_layout);
        final ImageView checkImg_customDialog = dialog.findViewById(R.id.checkImg_customDialog);

        cancelViewAs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        sliding_layout.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {

            }

            @Override
            public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
                // An ANCHORED state is turned into COLLAPSED as soon as it is reported, leaving
                // expanded and collapsed as the resting states; the arrow points down when
                // expanded and up when collapsed.
                if(newState == SlidingUpPanelLayout.PanelState.EXPANDED){
                    checkImg_customDialog.setImageDrawable(activity.getResources().getDrawable(R.mipmap.downarrow));
                } else if(newState == SlidingUpPanelLayout.PanelState.ANCHORED){
                    sliding_layout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                } else if(newState == SlidingUpPanelLayout.PanelState.COLLAPSED){
                    checkImg_customDialog.setImageDrawable(activity.getResources().getDrawable(R.mipmap.uparrow));
                }
            }
        });

        checkImg_customDialog.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // The arrow toggles between the two resting states; in any other panel state a tap
                // does nothing.
                if(sliding_layout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED){
                    checkImg_customDialog.setImageDrawable(activity.getResources().getDrawable(R.mipmap.uparrow));
                    sliding_layout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                } else if(sliding_layout.getPanelState() == SlidingUpPanelLayout.PanelState.COLLAPSED){
                    checkImg_customDialog.setImageDrawable(activity.getResources().getDrawable(R.mipmap.downarrow));
                    sliding_layout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
                }
            }
        });

        final TextView onlineText = dialog.findViewById(R.id.txt_online);
        final ImageView msgImage = dialog.findViewById(R.id.imgMsgPV);
        final TextView nameText = dialog.findViewById(R.id.txt_pNamePV);
        final TextView basicInfoText = dialog.findViewById(R.id.txt_basicInfoPV);
        final TextView txt_statusPV = dialog.findViewById(R.id.txt_statusPV);

        nameText.setText("" + tempPersonBean.getFull_name().replace(".", " "));
        if (tempPersonBean.getIs_online().equalsIgnoreCase("1")){
            onlineText.setVisibility(View.VISIBLE);
        } else {
            onlineText.setVisibility(View.GONE);
        }

        if (tempPersonBean.getPics().size() > 1) {
            // Example: 2 pictures give "25years | City, Country | 2 photos".
            basicInfoText.setText(tempPersonBean.getAge() + "years" + " | " + tempPersonBean.getCity() + ", " + tempPersonBean.getCountry() + " | " + tempPersonBean.getPics().size() + " photos");
        } else if (tempPersonBean.getPics().size() == 1) {
            basicInfoText.setText(tempPersonBean.getAge() + "years" + " | " + tempPersonBean.getCity() + ", " + tempPersonBean.getCountry() + " | " + tempPersonBean.getPics().size() + " photo");
        } else if (tempPersonBean.getPics().size() == 0) {
            basicInfoText.setText(tempPersonBean.getAge() + "years" + " | " + tempPersonBean.getCity() + ", " + tempPersonBean.getCountry() + " | " + tempPersonBean.getPics().size() + " photo");
        }

        if (tempPersonBean.getProfile_status().equalsIgnoreCase("")) {
            // GONE rather than INVISIBLE matters here, because the empty-panel check after show
            // tests for GONE.
            txt_statusPV.setVisibility(View.GONE);
        } else {
            txt_statusPV.setText("" + tempPersonBean.getProfile_status());
        }

        // Both checks test for an empty string; otherwise the hobbies become chips in the flow
        // layout, which stays visible.
        if(tempPersonBean.getHobbies().equalsIgnoreCase("") || tempPersonBean.getHobbies().isEmpty()){
            flowBusiness.setVisibility(View.GONE);
        } else {
            dynamicButtonsAdd(flowBusiness,tempPersonBean.getHobbies());
        }

        dialog.show();
        // Nothing to show in the panel: keep it down and hide the toggle arrow
        if(txt_statusPV.getVisibility() == View.GONE && flowBusiness.getVisibility() == View.GONE && onlineText.getVisibility() == View.GONE){
            // The panel listener above answers an ANCHORED state by collapsing it.
            sliding_layout.setPanelState(SlidingUpPanelLayout.PanelState.ANCHORED);
            checkImg_customDialog.setVisibility(View.GONE);
        }

        sliding_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toggle runs unless both status and hobbies are visible; the online state
                // plays no part here, unlike in the check above.
                if(txt_statusPV.getVisibility() != View.VISIBLE || flowBusiness.getVisibility() != View.VISIBLE) {
                    if (sliding_layout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
                        checkImg_customDialog.setImageDrawable(activity.getResources().getDrawable(R.mipmap.uparrow));
                        sliding_layout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                    } else if (sliding_layout.getPanelState() == SlidingUpPanelLayout.PanelState.COLLAPSED) {
                        checkImg_customDialog.setImageDrawable(activity.getResources().getDrawable(R.mipmap.downarrow));
                        sliding_layout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
                    }
                }
            }
        });

        // The first picture follows the same is_social rule as the pager below: "0" prefixes the
        // logged-in user's asset URL, "1" uses the entry as a full URL, and any other value loads
        // nothing. With no pictures, the no-image text takes the place of the pager arrows and the
        // gradient.
        if (tempPersonBean.getPics().size() > 0) {
            if (tempPersonBean.getIs_social().get(imagPo).equalsIgnoreCase("0")) {
                DATA.loadImageFromURL(SharedPrefsHelper.getInstance().getUser().getAssetUrl() + tempPersonBean.getPics().get(imagPo), profileImage, R.drawable.place_holder);
            } else if (tempPersonBean.getIs_social().get(imagPo).equalsIgnoreCase("1")) {
                DATA.loadImageFromURL(tempPersonBean.getPics().get(imagPo), profileImage, R.drawable.place_holder);
            }

        } else {
            noImgText.setVisibility(View.VISIBLE);
            nextImage.setVisibility(View.GONE);
            backImage.setVisibility(View.GONE);
            gradientBg.setVisibility(View.GONE);
        }

        msgImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same hand-off as the card's message icon, except that the host activity is not
                // finished, so the list activity stays in the back stack.
                personBean = tempPersonBean;
                Intent intent = new Intent(activity.getApplicationContext(), ActivityChat.class);
                intent.putExtra(Constants.FROM_COMING, Constants.FROM_HOME);
                activity.startActivity(intent);
            }
        });

        // Back starts hidden because imagPo is 0; with one picture next is hidden too, and with
        // none both were already hidden above.
        backImage.setVisibility(View.GONE);

        if (tempPersonBean.getPics().size() == 1) {
            nextImage.setVisibility(View.GONE);
            backImage.setVisibility(View.GONE);
        }

        nextImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Example with 3 pictures: from index 1 a tap moves to 2, hides next because 2 is
                // the last index, and loads picture 2. If a tap arrives when already at the end,
                // the step back below pulls the index from the size back to the last picture.
                imagPo++;

                backImage.setVisibility(View.VISIBLE);
                if (imagPo == tempPersonBean.getPics().size() - 1) {
                    nextImage.setVisibility(View.GONE);
                }

                if (imagPo == tempPersonBean.getPics().size()) {
                    nextImage.setVisibility(View.GONE);
                    imagPo--;
                }

                if (imagPo < tempPersonBean.getPics().size()) {
                    if (tempPersonBean.getIs_social().get(imagPo).equalsIgnoreCase("0")) {
                        DATA.loadImageFromURL(SharedPrefsHelper.getInstance().getUser().getAssetUrl() + tempPersonBean.getPics().get(imagPo), profileImage, R.drawable.place_holder);
                    } else if (tempPersonBean.getIs_social().get(imagPo).equalsIgnoreCase("1")) {
                        DATA.loadImageFromURL(tempPersonBean.getPics().get(imagPo), profileImage, R.drawable.place_holder);
                    }
                }
            }
        });

        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                nextImage.setVisibility(View.VISIBLE);

                // Example: from index 1 a tap moves to 0, hides back, and loads picture 0. The
                // clamp keeps a tap at 0 from going negative, so the check below is then always
                // true.
                imagPo--;

                if (imagPo == 0) {
                    backImage.setVisibility(View.GONE);
                }

                if (imagPo < 0) {
                    imagPo = 0;
                }

                if (imagPo >= 0) {
                    if (tempPersonBean.getIs_social().get(imagPo).equalsIgnoreCase("0")) {
                        DATA.loadImageFromURL(SharedPrefsHelper.getInstance().getUser().getAssetUrl() + tempPersonBean.getPics().get(imagPo), profileImage, R.drawable.place_holder);
                    } else if (tempPersonBean.getIs_social().get(imagPo).equalsIgnoreCase("1")) {
                        DATA.loadImageFromURL(tempPersonBean.getPics().get(imagPo), profileImage, R.drawable.place_holder);
                    }
                }
            }
        });

    }

    /**
     * Splits the hobbies on commas and adds one item_hobbiess chip per piece after clearing the
     * layout's old children. Pieces keep their spaces, so "Cooking, Travel" gives "Cooking" and "
     * Travel". String.split drops trailing empty pieces, so "Cooking," gives one chip.
     */
    private void dynamicButtonsAdd(final FlowLayout flowBusiness,String tmpString){
        final List<String> hobbieslist = new ArrayList<>();
        List<String> commaStringValue = new ArrayList<>();

        if(!tmpString.equalsIgnoreCase("")){
            commaStringValue = Arrays.asList(tmpString.split(","));
            Log.i("", "hobbieslist ");
            for(int i=0;i<commaStringValue.size();i++){
                hobbieslist.add(commaStringValue.get(i));
            }

            flowBusiness.removeAllViewsInLayout();
            for (int i = 0; i < hobbieslist.size(); i++) {
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                LayoutInflater mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View view = mInflater.inflate(R.layout.item_hobbiess, null);
                TextView tvName = view.findViewById(R.id.tvName);
                tvName.setText(""+hobbieslist.get(i));
                flowBusiness.addView(view, lp);
            }
        }
    }

    /**
     * Appends to the same list the adapter renders but makes no notify call, so the RecyclerView
     * is not told of the new items here.
     */
    public void addPersons(ArrayList<UsersDataByFilter> list) {
        for (UsersDataByFilter p : list) {
            mList.add(p);
        }
    }
}
