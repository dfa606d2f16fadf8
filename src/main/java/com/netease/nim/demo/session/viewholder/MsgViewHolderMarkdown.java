/*
 * Renders a markdown message attachment into a text view with the Markwon library, and shows or
 * hides a mask view for multi-select mode. The constructor builds one Markwon instance per view
 * holder from two plugins: an HTML plugin whose FontHandler colours text inside font tags, and a
 * plugin that sends link taps to an in-app route and sets theme sizes and colours.
 * inflateContentView must run before bindContentView, which reads the attachment body, adjusts its
 * newlines and hands it to Markwon.
 */
package com.netease.nim.demo.session.viewholder;

import android.graphics.Color;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import com.ixtavan.ei.library.config.AppConfig;
import com.ixtavan.ei.library.utils.ScreenUtil;
import com.ixtavan.ei.library.widget.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;
import com.ixtavan.ei.message.R;
import com.netease.nim.demo.session.extension.MarkdownAttachment;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderBase;

import io.noties.markwon.LinkResolver;
import io.noties.markwon.Markwon;
import io.noties.markwon.MarkwonConfiguration;
import io.noties.markwon.RenderProps;
import io.noties.markwon.html.HtmlTag;
import io.noties.markwon.html.tag.SimpleTagHandler;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class MsgViewHolderMarkdown extends MsgViewHolderBase {

  private final String TAG = MsgViewHolderMarkdown.class.getSimpleName();

  private TextView contentTv;

  private View maskView;

  private Markwon markwon;

  public MsgViewHolderMarkdown(BaseMultiItemFetchLoadAdapter adapter) {
    super(adapter);
    initMarkDownPlugins();
  }

  /**
   * Runs from the constructor, so each holder builds its own Markwon; theme sizes go through
   * ScreenUtil.dip2px and colours are read from the application context at that moment.
   */
  private void initMarkDownPlugins() {
    List plugins = new ArrayList<>();
    plugins.add(io.noties.markwon.html.HtmlPlugin.create(new io.noties.markwon.html.HtmlPlugin.HtmlConfigure() {
      @Override
      public void configureHtml(io.noties.markwon.html.HtmlPlugin plugin) {
        plugin.addHandler(new FontHandler());
      }
    }));
    plugins.add(new io.noties.markwon.AbstractMarkwonPlugin() {
      @Override
      public void configureConfiguration(MarkwonConfiguration.Builder builder) {
        // Link taps do not open a browser; each URL is passed as the "url" extra to the ARouter
        // path below with showMoreView false, navigating from the tapped view's context.
        builder.linkResolver(
            new LinkResolver() {
              @Override
              public void resolve(View view, String url) {
                com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/common/jockey_webview").withBoolean("showMoreView", false).withString("url", url).navigation(view.getContext());
              }
            });
      }

      @Override
      public void configureTheme(io.noties.markwon.core.MarkwonTheme.Builder builder) {
        // The six multipliers apply to heading levels 1 to 6 in order, so a level 1 heading is
        // 1.43 times the base text size and level 6 stays at 1. A break height of 0 draws no rule
        // under headings, and links are coloured but not underlined.
        builder.headingBreakHeight(0)
            .headingTextSizeMultipliers(new float[]{
                1.43f, 1.28f, 1.21f, 1.14f, 1.07f, 1f
            })
            .isLinkUnderlined(false).blockQuoteWidth(ScreenUtil.dip2px(2f))
            .blockQuoteColor(ContextCompat.getColor(AppConfig.INSTANCE.getApplication(), R.color.color_CBCCD3))
            .blockMargin(ScreenUtil.dip2px(8f))
            .linkColor(ContextCompat.getColor(AppConfig.INSTANCE.getApplication(), R.color.color_0091FF))
            .codeTextSize(ScreenUtil.dip2px(14f))
            .codeBackgroundColor(ContextCompat.getColor(AppConfig.INSTANCE.getApplication(), R.color.color_E6E6E6))
            .codeBlockMargin(ScreenUtil.dip2px(8f))
            .codeBlockTextSize(ScreenUtil.dip2px(14f))
            .codeBlockBackgroundColor(ContextCompat.getColor(AppConfig.INSTANCE.getApplication(), R.color.color_E6E6E6));
      }
    });

    markwon =
        Markwon.builder(AppConfig.INSTANCE.getApplication())
            .usePlugins(plugins)
            .build();
  }

  @Override
  public int getContentResId() {
    return R.layout.nim_message_item_markdown;
  }

  @Override
  public void inflateContentView() {
    contentTv = (TextView) findViewById(R.id.markdown_item_content);
    maskView = findViewById(R.id.markdown_item_mask);
  }

  @Override
  public void bindContentView() {
    MarkdownAttachment markdownAttachment = (MarkdownAttachment) message.getAttachment();
    String content = markdownAttachment.getMarkdownBody();
    // A missing body returns before any view is touched, so the mask visibility and listeners
    // below are not set on this bind either.
    if (content == null) {
      return;
    }
    // Two trailing spaces turn each newline into a markdown line break
    content = content.replaceAll("\n", "  \n");

    markwon.setMarkdown(contentTv, content);

    if (adapter.getIsMoreSelectPattern()) {
      maskView.setVisibility(View.VISIBLE);
    } else {
      maskView.setVisibility(View.GONE);
    }
    contentTv.setOnLongClickListener(longClickListener);
    // Attaching a listener makes the mask clickable, so it consumes taps on itself; the body only
    // returns early when the base class intercepts the click.
    maskView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (isInterceptClickEvent()) {
          return;
        }
      }
    });
  }

  /**
   * Maps an HTML font tag to a foreground colour span from its color attribute. For example
   * color="#FF0000" parses to opaque red and yields an array holding one ForegroundColorSpan,
   * while a missing, empty or unparseable color returns null and no span is applied.
   */
  static class FontHandler extends SimpleTagHandler {

    @Override
    public Collection<String> supportedTags() {
      return Collections.singleton("font");
    }

    @Override
    public Object getSpans(MarkwonConfiguration configuration, RenderProps node, HtmlTag tag) {

      final String color = tag.attributes().get("color");

      if (TextUtils.isEmpty(color)) {
        return null;
      }

      final int fontColor;
      // Color.parseColor throws on strings it cannot read; catching it keeps one bad tag from
      // breaking the whole render.
      try {
        fontColor = Color.parseColor(color);
      } catch (Exception e) {
        return null;
      }

      final List<Object> spans = new ArrayList<>(1);
      spans.add(new ForegroundColorSpan(fontColor));

      return spans.toArray();
    }
  }

}
