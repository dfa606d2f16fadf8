package com.ixtavan.ei.me;

import com.ixtavan.ei.common.data.repo.BalanceRepo;
import com.ixtavan.ei.common.data.vo.BalanceDealRecord;
import com.ixtavan.ei.common.data.vo.BalanceDealRecordRequest;
import com.ixtavan.ei.common.data.vo.BalanceWithdrawRequest;
import com.ixtavan.ei.common.data.vo.BindWeChatRequest;
import com.ixtavan.ei.common.data.vo.Pager;
import com.ixtavan.ei.common.utils.MoneyValueFilter;
import com.ixtavan.ei.common.version.AppUpgradeManager;
import com.ixtavan.ei.common.version.NewVersionInfo;
import com.ixtavan.ei.library.http.exception.ApiException;
import com.ixtavan.ei.me.data.repo.ProfileRepository;
import com.ixtavan.ei.me.data.repo.VerificationCodeRepository;
import com.ixtavan.ei.me.data.vo.MedalDetailsInWall;
import com.ixtavan.ei.me.data.vo.MedalWallData;
import com.ixtavan.ei.me.data.vo.SoulChickenSoup;
import com.ixtavan.ei.me.data.vo.ThumbUpRequest;
import com.ixtavan.ei.me.viewmodel.MedalWallViewModel;
import com.ixtavan.rock.RockClient;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import backend.MeBackend;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** The me part's jobs through their repositories and view models, on the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class MeJobsTest {

    @BeforeClass
    public static void backend() throws Exception {
        backend.LocalBackend.start();
    }

    @Test
    public void signInRefusesAWrongCodeAndAnswersTheRightOneWithAToken() {
        VerificationCodeRepository.Companion.getInstance().sendVerificationCode().blockingFirst();
        String code = backend.SignInBackend.lastCode();
        try {
            VerificationCodeRepository.Companion.getInstance().checkVerificationCode(code.equals("000000") ? "111111" : "000000").blockingFirst();
            fail("a wrong code must be refused");
        } catch (ApiException refused) {
            assertEquals(1001, refused.getCode());
        }
        Object answer = VerificationCodeRepository.Companion.getInstance().checkVerificationCode(code).blockingFirst();
        assertTrue(String.valueOf(((com.ixtavan.ei.common.http.HttpResponse<?>) answer).getData()).contains(backend.SignInBackend.token()));
    }

    @Test
    public void meTabDataCountsAThumbUpAndStoresANewAvatar() {
        ProfileRepository repo = ProfileRepository.INSTANCE;
        assertEquals("Lin Xiao", repo.meTabInfo().blockingFirst().getName());
        SoulChickenSoup soup = repo.randomGetContent().blockingFirst();
        int before = MeBackend.thumbUps(soup.getBusinessKey());
        repo.thumbUp(new ThumbUpRequest(soup.getBusinessKey(), SoulChickenSoup.THUMB_UP_STATUS_CLICKED)).blockingFirst();
        assertEquals(before + 1, MeBackend.thumbUps(soup.getBusinessKey()));
        MultipartBody.Part part = MultipartBody.Part.createFormData("file", "avatar.jpg",
                RequestBody.create(MediaType.parse("application/octet-stream"), new byte[]{1, 2, 3}));
        String avatar = repo.setAvatar(part).blockingFirst().getAvatar();
        assertEquals(avatar, repo.meTabInfo().blockingFirst().getAvatar());
    }

    @Test
    public void withdrawingLowersTheBalanceAndAddsADealRecord() {
        BalanceRepo.getInstance().bindWeChat(new BindWeChatRequest("wx-code")).blockingFirst();
        String before = BalanceRepo.getInstance().getBalance().blockingFirst().getBalance();
        BalanceRepo.getInstance().balanceWithdrawMoney(new BalanceWithdrawRequest("10")).blockingFirst();
        assertEquals(new java.math.BigDecimal(before).subtract(java.math.BigDecimal.TEN).setScale(2).toPlainString(),
                BalanceRepo.getInstance().getBalance().blockingFirst().getBalance());
        BalanceDealRecord page = BalanceRepo.getInstance().getBalanceDealRecord(new BalanceDealRecordRequest(new Pager(1, 1))).blockingFirst();
        assertEquals(1, page.getBalanceDeal().size());
        assertEquals("10.00", page.getBalanceDeal().get(0).getMoney());
        try {
            BalanceRepo.getInstance().balanceWithdrawMoney(new BalanceWithdrawRequest("99999")).blockingFirst();
            fail("more than the balance must be refused");
        } catch (ApiException refused) {
            assertEquals(3003, refused.getCode());
        }
    }

    @Test
    public void moneyFilterKeepsTwoDecimals() {
        MoneyValueFilter filter = new MoneyValueFilter();
        android.text.SpannableStringBuilder dest = new android.text.SpannableStringBuilder("1.23");
        CharSequence out = filter.filter("4", 0, 1, dest, 4, 4);
        assertEquals("", String.valueOf(out));
    }

    @Test
    public void medalWallNamesMedalsFromTheirMetadata() {
        RockClient.getDefault().setToggle("medal_config", true, Collections.singletonMap("medal_meta",
                "{\"1\":{\"name\":\"Pioneer\",\"large\":\"p.png\",\"small\":\"\",\"grantTime\":\"\"}}"));
        MedalWallData data = new MedalWallData("Lin Xiao", "", "", "", java.util.Arrays.asList(
                new MedalDetailsInWall("1", 1_600_000_000_000L, "", "", "")));
        MedalDetailsInWall medal = new MedalWallViewModel().assembleData(data).getMedalDetails().get(0);
        assertEquals("Pioneer", medal.getName());
        assertEquals("p.png", medal.getPicUrl());
    }

    @Test
    public void upgradeCheckReadsTheVersionToggle() {
        Map<String, String> version = new HashMap<>();
        version.put("appVersion", "9.9.9");
        version.put("minValidVersion", "2.0.0");
        RockClient.getDefault().setToggle(AppUpgradeManager.TOGGLE_VERSION_CONTROL, true, version);
        NewVersionInfo[] got = new NewVersionInfo[1];
        boolean[] force = new boolean[1];
        AppUpgradeManager.getInstance().getNewVersion((ok, info, forced) -> {
            got[0] = info;
            force[0] = forced;
        });
        com.ixtavan.ei.Waits.until(() -> got[0] != null);
        assertEquals("9.9.9", got[0].getVersionName());
        assertTrue(force[0]);
    }
}
