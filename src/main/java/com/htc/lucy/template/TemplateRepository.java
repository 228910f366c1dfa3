/*
 * Holds the fixed catalogue of note templates as parallel static arrays and builds TemplateItem
 * lists from it. The constructor reads the localized title array, pairs title k with
 * templateNames[k] and templateDirs[k], and creates one TemplateItem per title with its script
 * URL, image path and thumbnail. Static lookups turn a template name into its index, version,
 * background drawable or color without needing an instance. filterTemplates then gives
 * TemplateAdapter either every item or only those whose name starts with the filter.
 */
package com.htc.lucy.template;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Color;

import com.htc.lucy.R;

import java.util.ArrayList;
import java.util.Iterator;

public class TemplateRepository
{
  public static final String[] templateNames = { "BlankTemplate0", "BlankTemplate3", "BlankTemplate2", "CalendarMonthTemplate", "CalendarWeekTemplate", "CalendarDayTemplate", "ToDoDefTemplate", "JournalAccountTemplate", "PhotoBlogTemplate", "PolaroidTemplate", "CardBirthdayTemplate", "CardWishesTemplate", "BlankTemplate5", "BlankTemplate1", "BlankTemplate4" };
  public static final String[] specialTemplateNames = { "PolaroidTemplate", "CardBirthdayTemplate", "CardWishesTemplate" };
  public static final String[] templateDirs = { "Blank0", "Blank3", "Blank2", "Calendar0", "Calendar1", "Calendar2", "To-do", "Journal-Account", "Photo-Blog", "Polaroid", "Card0", "Card1", "Blank5", "Blank1", "Blank4" };
  public static final String[] templateVersions = { "1.0", "1.0", "1.0", "1.0", "1.0", "1.0", "1.0", "1.01", "1.01", "1.01", "1.01", "1.01", "1.01", "1.0", "1.0" };
  public static final int[] templateThumbnails = { R.drawable.lucy_template_picker_01_notepad, R.drawable.lucy_template_picker_02_kraftpaper, R.drawable.lucy_template_picker_03_blackboard, R.drawable.lucy_template_picker_04_month, R.drawable.lucy_template_picker_05_week, R.drawable.lucy_template_picker_06_day, R.drawable.lucy_template_picker_07_todo, R.drawable.lucy_template_picker_08_account, R.drawable.lucy_template_picker_09_blog, R.drawable.lucy_template_picker_10_polaroid, R.drawable.lucy_template_picker_11_bday, R.drawable.lucy_template_picker_12_wishescard, R.drawable.lucy_template_picker_13_texture, R.drawable.lucy_template_picker_14_gridpaper, R.drawable.lucy_template_picker_15_diary };
  public static final int[] templateBackgrounds = { R.drawable.lucy_panel_bkg_src_repeat, R.drawable.lucy_panel_kraft_paper_bkg_src_repeat, R.drawable.lucy_panel_board_paper_bkg, R.drawable.lucy_panel_bkg_calendar, R.drawable.lucy_panel_bkg_calendar, R.drawable.lucy_panel_bkg_calendar, R.drawable.lucy_panel_bkg_src_repeat, R.drawable.lucy_panel_account_bkg_src_repeat, R.drawable.lucy_panel_bkg_blog, R.drawable.lucy_panel_polaroid_bkg_src_repeat, R.drawable.lucy_panel_board_paper_bkg, R.drawable.lucy_panel_bkg_wishes_card, R.drawable.lucy_panel_recycl_bkg_src_repeat, R.drawable.lucy_panel_grid_paper_bkg_src_repeat, R.drawable.lucy_panel_diary_bkg_src_repeat };
  public static final int[] footerBarColors = { R.color.footer_bar_color, R.color.footer_bar_color_kraft, R.color.footer_bar_color_blackboard, R.color.footer_bar_color_calendar, R.color.footer_bar_color_calendar, R.color.footer_bar_color_calendar, R.color.footer_bar_color_todo, R.color.footer_bar_color, R.color.footer_bar_color, R.color.footer_bar_color_photo, R.color.footer_bar_color_blackboard, R.color.footer_bar_color_card, R.color.footer_bar_color_recycle, R.color.footer_bar_color_grid, R.color.footer_bar_color_diary };
  public static final int[] footerBarDividerColors = { R.color.footer_bar_divider_color, R.color.footer_bar_divider_color_kraft, R.color.footer_bar_divider_color_blackboard, R.color.footer_bar_divider_color_calendar, R.color.footer_bar_divider_color_calendar, R.color.footer_bar_divider_color_calendar, R.color.footer_bar_divider_color_todo, R.color.footer_bar_divider_color, R.color.footer_bar_divider_color, R.color.footer_bar_divider_color_photo, R.color.footer_bar_divider_color_blackboard, R.color.footer_bar_divider_color_card, R.color.footer_bar_divider_color_recycle, R.color.footer_bar_divider_color_grid, R.color.footer_bar_divider_color_diary };
  /**
   * The two Alt arrays match footerBarColors and footerBarDividerColors except at indices 7 and 8
   * (JournalAccountTemplate, PhotoBlogTemplate), which hold 0; footerIcons is nonzero only at
   * those same two indices.
   */
  public static final int[] footerBarColorsAlt = { R.color.footer_bar_color, R.color.footer_bar_color_kraft, R.color.footer_bar_color_blackboard, R.color.footer_bar_color_calendar, R.color.footer_bar_color_calendar, R.color.footer_bar_color_calendar, R.color.footer_bar_color_todo, 0, 0, R.color.footer_bar_color_photo, R.color.footer_bar_color_blackboard, R.color.footer_bar_color_card, R.color.footer_bar_color_recycle, R.color.footer_bar_color_grid, R.color.footer_bar_color_diary };
  public static final int[] footerBarDividerColorsAlt = { R.color.footer_bar_divider_color, R.color.footer_bar_divider_color_kraft, R.color.footer_bar_divider_color_blackboard, R.color.footer_bar_divider_color_calendar, R.color.footer_bar_divider_color_calendar, R.color.footer_bar_divider_color_calendar, R.color.footer_bar_divider_color_todo, 0, 0, R.color.footer_bar_divider_color_photo, R.color.footer_bar_divider_color_blackboard, R.color.footer_bar_divider_color_card, R.color.footer_bar_divider_color_recycle, R.color.footer_bar_divider_color_grid, R.color.footer_bar_divider_color_diary };
  public static final int[] footerIcons = { 0, 0, 0, 0, 0, 0, 0, R.drawable.lucy_footer_account, R.drawable.lucy_footer_blog, 0, 0, 0, 0, 0, 0 };
  public static final int[] templateBackgroundColors = { Color.rgb(234, 234, 234), Color.rgb(199, 167, 142), Color.rgb(42, 51, 50), Color.rgb(241, 241, 241), Color.rgb(241, 241, 241), Color.rgb(241, 241, 241), Color.rgb(254, 220, 113), Color.rgb(179, 172, 156), Color.rgb(234, 234, 234), Color.rgb(96, 76, 67), Color.rgb(42, 51, 50), Color.rgb(223, 213, 201), Color.rgb(217, 216, 211), Color.rgb(228, 240, 255), Color.rgb(246, 231, 228) };
  /**
   * count, templates, templateIds, templateTitles and templateFolders are filled together by
   * loadTemplates, so list position k refers to the same template in each.
   */
  private int count = 0;
  private final ArrayList<TemplateItem> templates = new ArrayList();
  private final ArrayList<String> templateIds = new ArrayList();
  private final ArrayList<String> templateTitles = new ArrayList();
  private final ArrayList<String> templateFolders = new ArrayList();
  private AssetManager assetManager = null;
  private String[] pendingNames = null;
  private String[] pendingDirs = null;
  private int loadedCount = 0;
  private int templateCount = 0;

  /**
   * Scans every name and keeps the last match; names are distinct, so JournalAccountTemplate gives
   * index 7 and version "1.01". Unknown names return "0".
   */
  public static String getVersion(String templateName)
  {
    int i = -1;
    for (int j = 0; j < templateNames.length; j++)
    {
      if (templateName.equals(templateNames[j]))
        i = j;
    }
    if (i == -1)
      return "0";
    return templateVersions[i];
  }

  /**
   * Unlike getVersion, an unknown name falls back to index 0 and so gets BlankTemplate0's
   * background; getIndex and getBackgroundColor use the same fallback.
   */
  public static int getBackgroundResource(String templateName)
  {
    int k = 0;
    for (int j = 0; j < templateNames.length; j++)
    {
      if (templateName.equals(templateNames[j]))
        k = j;
    }
    return templateBackgrounds[k];
  }

  /**
   * For example, CalendarWeekTemplate gives 4, and an unknown name gives 0, the same as
   * BlankTemplate0.
   */
  public static int getIndex(String templateName)
  {
    int k = 0;
    for (int j = 0; j < templateNames.length; j++)
    {
      if (templateName.equals(templateNames[j]))
        k = j;
    }
    return k;
  }

  public static int getBackgroundColor(String templateName)
  {
    int k = 0;
    for (int j = 0; j < templateNames.length; j++)
    {
      if (templateName.equals(templateNames[j]))
        k = j;
    }
    return templateBackgroundColors[k];
  }

  public TemplateRepository(Context context)
  {
    loadTemplates(context);
  }

  /**
   * Matches the name against templateIds and returns the path of the TemplateItem at that same
   * position, or null when no loaded template has that name.
   */
  public String getTemplatePath(String templateName)
  {
    for (int i = 0; i < this.templateIds.size(); i++)
      if (templateName.equals(this.templateIds.get(i)))
        return this.templates.get(i).getPath();
    return null;
  }

  private void loadTemplates(Context context)
  {
    // The count comes from this resource, not from templateNames, so it must have at most 15
    // entries or templateNames[j] overflows; title k pairs with templateNames[k] by position.
    String[] titles = context.getResources().getStringArray(
        R.array.templateList);
    this.templateCount = titles.length;
    setCount(this.templateCount);
    for (int j = 0; j < this.templateCount; j++)
    {
      this.templateIds.add(templateNames[j]);
      this.templateTitles.add(titles[j]);
      this.templateFolders.add(templateDirs[j]);
    }
    int i = this.loadedCount;
    for (int j = i; j < getCount(); j++)
    {
      TemplateItem item = new TemplateItem(
          this.templateIds.get(j),
          "file:///android_asset/templates/"
              + this.templateFolders.get(j) + "/"
              + this.templateIds.get(j) + ".js",
          "templates/" + this.templateFolders.get(j) + "/"
              + this.templateIds.get(j) + ".jpg",
          templateThumbnails[j], this.templateTitles.get(j));
      this.templates.add(item);
    }
    // Records every entry up to templateCount as built.
    this.loadedCount = this.templateCount;
  }

  public int getCount()
  {
    return this.count;
  }

  private void setCount(int count)
  {
    this.count = count;
  }

  /**
   * filter must not be null. "*" returns the internal list itself, not a copy, so callers share
   * it; otherwise names match by prefix, so "Calendar" keeps the month, week and day templates in
   * array order.
   */
  public ArrayList<TemplateItem> filterTemplates(String filter)
  {
    if (filter.equals("*"))
    {
      return this.templates;
    }
    ArrayList<TemplateItem> matches = new ArrayList<TemplateItem>();
    Iterator<TemplateItem> iterator = this.templates.iterator();
    while (iterator.hasNext())
    {
      TemplateItem template = iterator.next();
      if (template.getName().indexOf(filter, 0) == 0)
        matches.add(template);
    }
    return matches;
  }
}
