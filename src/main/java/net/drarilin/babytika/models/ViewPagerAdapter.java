/*
 * Supplies a ViewPager with one dashboard page per child. Ten parallel lists share one index per
 * child. Each page is inflated from a layout picked by lang and shows the name, an age line and a
 * rounded photo. Six tiles on the page open activities, and two of them also pass this child's
 * name, id and date of birth. The age line has three cases, and the English texts choose the
 * singular or plural form of each number.
 */
package net.drarilin.babytika.models;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import net.drarilin.babytika.AskDoctor;
import net.drarilin.babytika.R;
import net.drarilin.babytika.RogBalai;
import net.drarilin.babytika.TikaKendro;
import net.drarilin.babytika.TikaList;
import net.drarilin.babytika.TikaTarikh;
import net.drarilin.babytika.Tips;

public class ViewPagerAdapter extends PagerAdapter {
    // Declare Variables
    Context context;
    LayoutInflater inflater;
    /**
     * Parallel lists: index i in each list describes the same child. The age lists hold integer
     * strings that are read with Integer.parseInt.
     */
    List<String> childName, childMonths, childDays, childHours, childMinutes, childId, childImageString, childDOB;
    /**
     * Compared against exactly "বাংলা" and "English" to pick the layout, the wording and the font.
     */
    String lang;

    public ViewPagerAdapter(Context context, String lang, List<String> childName, List<String> childMonths, List<String> childDays, List<String> childHours, List<String> childMinutes, List<String> childId, List<String> childImageString, List<String> childDOB) {
        this.context = context;
        this.lang = lang;
        this.childName = childName;
        this.childMonths = childMonths;
        this.childDays = childDays;
        this.childHours = childHours;
        this.childMinutes = childMinutes;
        this.childId = childId;
        this.childImageString = childImageString;
        this.childDOB = childDOB;
    }

    @Override
    public int getCount() {
        // The page count comes from childName alone, so every other list needs at least as many
        // entries.
        return childName.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the ViewPager drop and rebuild every page after
        // notifyDataSetChanged, so changed lists show on screen.
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The key object is the page view itself, returned by instantiateItem, so an identity
        // check is enough.
        return view == ((RelativeLayout) object);
    }

    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {
        // Declare Variables

        TextView txtChildName, txtChildAge;
        ImageView imgChildImage;
        RelativeLayout layoutTikaTalika, layoutTikaTarikh, layoutRogBalai, layoutTips, layoutAskDoctor, layoutTikaKendro;

        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View itemView = null;

        // The Bengali page uses viewpager_item and the English page uses viewpager_item_en. Both
        // layouts must define every id looked up below.
        if(lang.equals("বাংলা")) {
            itemView = inflater.inflate(R.layout.viewpager_item, container, false);
        }

        if(lang.equals("English")) {
            itemView = inflater.inflate(R.layout.viewpager_item_en, container, false);
        }


            layoutTikaTalika = (RelativeLayout) itemView.findViewById(R.id.dashboard_layoutTikaTalika);
            layoutTikaTarikh = (RelativeLayout) itemView.findViewById(R.id.dashboard_layoutTikaTarikh);
            layoutRogBalai = (RelativeLayout) itemView.findViewById(R.id.dashboard_layoutRog);
            layoutTips = (RelativeLayout) itemView.findViewById(R.id.dashboard_layoutTips);
            layoutAskDoctor = (RelativeLayout) itemView.findViewById(R.id.dashboard_layoutAskDoctor);
            layoutTikaKendro = (RelativeLayout) itemView.findViewById(R.id.dashboard_layoutTikaKendro);

            imgChildImage = (ImageView) itemView.findViewById(R.id.dashboard_imgChildPhoto);
            txtChildName = (TextView) itemView.findViewById(R.id.dashboard_txtChildName);
            txtChildAge = (TextView) itemView.findViewById(R.id.dashboard_txtChildAge);
            txtChildName.setText(childName.get(position));

            // Picks one of three age formats. With zero months and zero days it shows hours and
            // minutes, above 11 months it shows years, months and days, and otherwise it shows
            // months and days.
            if (childDays.get(position).equals("0") && childMonths.get(position).equals("0")) {
                if (lang.equals("বাংলা")) {
                    txtChildAge.setText(childHours.get(position) + " ঘণ্টা " + childMinutes.get(position) + " মিনিট");
                    // The sutoe.ttf font is applied only to the Bengali age text.
                    txtChildAge.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/sutoe.ttf"));
                }

                if (lang.equals("English")) {
                    // Any whole number is either below 2 or above 1, so exactly one of these four
                    // checks matches. A value of 0 or 1 takes the singular word, so 1 hour and 5
                    // minutes gives "1 hour 5 minutes".
                    if (Integer.parseInt(childHours.get(position)) < 2 && Integer.parseInt(childMinutes.get(position)) < 2) {
                        txtChildAge.setText(childHours.get(position) + " hour " + childMinutes.get(position) + " minute");
                    }

                    if (Integer.parseInt(childHours.get(position)) > 1 && Integer.parseInt(childMinutes.get(position)) > 1) {
                        txtChildAge.setText(childHours.get(position) + " hours " + childMinutes.get(position) + " minutes");
                    }

                    if (Integer.parseInt(childHours.get(position)) < 2 && Integer.parseInt(childMinutes.get(position)) > 1) {
                        txtChildAge.setText(childHours.get(position) + " hour " + childMinutes.get(position) + " minutes");
                    }

                    if (Integer.parseInt(childHours.get(position)) > 1 && Integer.parseInt(childMinutes.get(position)) < 2) {
                        txtChildAge.setText(childHours.get(position) + " hours " + childMinutes.get(position) + " minute");
                    }

                }

            } else if (Integer.parseInt(childMonths.get(position)) > 11) {
                // Splits the months into years and leftover months. For example, 26 months gives
                // year 2 and month 2, and 12 months gives 1 year and 0 months.
                int year = Integer.parseInt(childMonths.get(position)) / 12;
                int month = Integer.parseInt(childMonths.get(position)) % 12;

                if (lang.equals("বাংলা")) {
                    txtChildAge.setText(year + " বছর " + month + " মাস " + childDays.get(position) + " দিন");
                    txtChildAge.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/sutoe.ttf"));
                }

                if (lang.equals("English")) {
                    // This plural default is set first, and exactly one of the eight checks below
                    // then overwrites it. Because months is above 11, year is at least 1, so "year
                    // < 2" means exactly one year. For example, 13 months and 1 day gives "1 year
                    // 1 month 1 day".
                    txtChildAge.setText(year + " year " + month + " months " + childDays.get(position) + " days");
                    if (year < 2 && month < 2 && Integer.parseInt(childDays.get(position)) < 2) {
                        txtChildAge.setText(year + " year " + month + " month " + childDays.get(position) + " day");
                    }

                    if (year < 2 && month > 1 && Integer.parseInt(childDays.get(position)) > 1) {
                        txtChildAge.setText(year + " year " + month + " months " + childDays.get(position) + " days");
                    }

                    if (year < 2 && month < 2 && Integer.parseInt(childDays.get(position)) > 1) {
                        txtChildAge.setText(year + " year " + month + " month " + childDays.get(position) + " days");
                    }

                    if (year < 2 && month > 1 && Integer.parseInt(childDays.get(position)) < 2) {
                        txtChildAge.setText(year + " year " + month + " months " + childDays.get(position) + " day");
                    }

                    if (year > 1 && month > 1 && Integer.parseInt(childDays.get(position)) > 1) {
                        txtChildAge.setText(year + " years " + month + " months " + childDays.get(position) + " days");
                    }

                    if (year > 1 && month > 1 && Integer.parseInt(childDays.get(position)) < 2) {
                        txtChildAge.setText(year + " years " + month + " months " + childDays.get(position) + " day");
                    }

                    if (year > 1 && month < 2 && Integer.parseInt(childDays.get(position)) > 1) {
                        txtChildAge.setText(year + " years " + month + " month " + childDays.get(position) + " days");
                    }

                    if (year > 1 && month < 2 && Integer.parseInt(childDays.get(position)) < 2) {
                        txtChildAge.setText(year + " years " + month + " month " + childDays.get(position) + " day");
                    }
                }

            } else {
                // Covers 0 to 11 months, including zero months with some days. The month and day
                // strings are shown as stored.
                if (lang.equals("বাংলা")) {
                    txtChildAge.setText(childMonths.get(position) + " মাস " + childDays.get(position) + " দিন");
                    txtChildAge.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/sutoe.ttf"));
                }

                if (lang.equals("English")) {
                    // The same singular and plural rule as for hours and minutes: 1 month and 3
                    // days gives "1 month 3 days".
                    if (Integer.parseInt(childMonths.get(position)) < 2 && Integer.parseInt(childDays.get(position)) < 2) {
                        txtChildAge.setText(childMonths.get(position) + " month " + childDays.get(position) + " day");
                    }

                    if (Integer.parseInt(childMonths.get(position)) > 1 && Integer.parseInt(childDays.get(position)) > 1) {
                        txtChildAge.setText(childMonths.get(position) + " months " + childDays.get(position) + " days");
                    }

                    if (Integer.parseInt(childMonths.get(position)) < 2 && Integer.parseInt(childDays.get(position)) > 1) {
                        txtChildAge.setText(childMonths.get(position) + " month " + childDays.get(position) + " days");
                    }

                    if (Integer.parseInt(childMonths.get(position)) > 1 && Integer.parseInt(childDays.get(position)) < 2) {
                        txtChildAge.setText(childMonths.get(position) + " months " + childDays.get(position) + " day");
                    }

                }

            }

            try {
                // An empty string shows the default photo. Otherwise the Base64 text is decoded to
                // bytes and then to a bitmap, and both paths are cut to a rounded shape.
                if (!childImageString.get(position).equals("")) {
                    byte[] decodedString = Base64.decode(childImageString.get(position), Base64.DEFAULT);
                    GetRoundShapeImage imageObject = new GetRoundShapeImage(BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length));
                    imgChildImage.setImageBitmap(imageObject.getRoundedShape());
                } else {
                    GetRoundShapeImage imageObject = new GetRoundShapeImage(BitmapFactory.decodeResource(context.getResources(), R.drawable.photo_default));
                    imgChildImage.setImageBitmap(imageObject.getRoundedShape());
                }
            } catch (Exception e) {
                // Any exception while decoding or shaping the image is logged, and the image view
                // keeps whatever the layout gave it.
                e.printStackTrace();
            }
        // The listeners capture the final position, so each page's tiles act for that page's own
        // child.
        layoutTikaTalika.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(context, TikaList.class);
                context.startActivity(i);
            }
        });

        // TikaTarikh receives this child's name, id and dob under the keys "name", "id" and "dob".
        layoutTikaTarikh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(context, TikaTarikh.class);
                i.putExtra("name", childName.get(position));
                i.putExtra("id", childId.get(position));
                i.putExtra("dob", childDOB.get(position));
                context.startActivity(i);
            }
        });

        layoutRogBalai.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(context, RogBalai.class);
                context.startActivity(i);
            }
        });

        layoutTips.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(context, Tips.class);
                context.startActivity(i);
            }
        });

        layoutAskDoctor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // AskDoctor receives the same three extras under the same keys as TikaTarikh.
                Intent i = new Intent(context, AskDoctor.class);
                i.putExtra("name", childName.get(position));
                i.putExtra("id", childId.get(position));
                i.putExtra("dob", childDOB.get(position));
                context.startActivity(i);
            }
        });

        layoutTikaKendro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(context, TikaKendro.class);
                context.startActivity(i);
            }
        });

        ((ViewPager) container).addView(itemView);

        // The returned view is the key that isViewFromObject compares and that destroyItem casts
        // to RelativeLayout and removes, so the layout root must be a RelativeLayout.
        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((RelativeLayout) object);
    }
}
