/*
 * Builds and runs a sliding side menu for the screen that creates it. The constructor inflates the
 * menu into its container and fills it from the session: a greeting, entries shown only for the
 * selected student's resource codes, theme colours, and a highlight on the entry for the current
 * screen. toggle slides the app layout right or left with a 200 ms translate animation.
 * onAnimationEnd flips menuOpen, moves the layout to the bounds stored by toggle and, if a click
 * asked for it, opens the chosen screen and finishes this one. The logoff entry also clears the
 * session, cache and saved token and sends a logoff request; the external-app entry opens a URI
 * without sliding.
 */
package com.solranor.sophia.menu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.solranor.sophia.storage.FileCache;
import com.solranor.sophia.errors.ErrorMessageParser;
import com.solranor.sophiaPadrao.Arquivos;
import com.solranor.sophiaPadrao.Avisos;
import com.solranor.sophiaPadrao.Boletim;
import com.solranor.sophiaPadrao.Calendario;
import com.solranor.sophiaPadrao.ChatSupport.GetChats.Controller.GetChatsController;
import com.solranor.sophiaPadrao.Eventos;
import com.solranor.sophiaPadrao.FichaFinanceira;
import com.solranor.sophiaPadrao.Notas;
import com.solranor.sophiaPadrao.Ocorrencias;
import com.solranor.sophiaPadrao.Sobre;
import com.solranor.sophiaPadrao.View.Login;
import com.prima.AngloMedio.R;

import java.util.ArrayList;

public class SideMenu implements View.OnClickListener, Animation.AnimationListener
{
	/**
	 * The host screen; its views, resources, preferences and navigation are all reached through
	 * it.
	 */
	private final Activity activity;
	/**
	 * The content layout that is moved aside to reveal the menu behind it.
	 */
	private final LinearLayout appLayout;
	/**
	 * Container that holds the inflated menu; it is shown before an opening slide and hidden after
	 * a closing one.
	 */
	private final LinearLayout menuLayout;

	/**
	 * Flipped only in onAnimationEnd, so while a slide runs it still holds the state from before
	 * that slide.
	 */
	private boolean menuOpen;
	/**
	 * Set only by onClick before it calls toggle; onAnimationEnd reads it to decide whether to
	 * leave the screen.
	 */
	private boolean pendingNavigation;
	/**
	 * Target screen chosen by the last click, started by onAnimationEnd once the slide is over.
	 */
	private Intent pendingIntent;

	private final View menuView;
	/**
	 * Written by toggle and read by restoreLayout, so it always holds the final position of the
	 * slide in progress.
	 */
	private final Bounds bounds = new Bounds();

	/**
	 * Needs a logged-in session with a valid selected student index, because populateMenu reads
	 * both. The menu view must be added to menuLayout before populateMenu runs, since that method
	 * finds several of its views through activity.findViewById, and that only works once they are
	 * in the screen's hierarchy.
	 */
	public SideMenu(Activity activity)
	{
		this.activity = activity;
		appLayout = (LinearLayout) activity.findViewById(R.id.app);
		menuLayout = (LinearLayout) activity.findViewById(R.id.menu);
		menuLayout.setVisibility(View.GONE);
		menuOpen = false;
		pendingNavigation = false;
		menuView = activity.getLayoutInflater().inflate(R.layout.layout_menu, null);
		menuLayout.addView(menuView);
		populateMenu();
	}

	/**
	 * Fills and styles the menu from the current session. It must run after the menu view is
	 * attached, and it makes changes to the session, the boleto flag, as well as to the views.
	 */
	private void populateMenu()
	{
		TextView tv_aluno = (TextView) activity.findViewById(R.id.tv_aluno);

		// Keeps only the first space-separated word of the login name. A word longer than 28
		// characters is cut to 25 characters plus "...", so a 30-character word is shown as 28
		// characters.
		String nomeAluno = AppSession.getInstance().getLogin().getNome().split(" ")[0];
		if (nomeAluno.length() > 28)
		{
			nomeAluno = nomeAluno.substring(0, 25) + "...";
		}

		// Full name of the selected student, cut the same way: over 25 characters it becomes the
		// first 22 plus "...", 25 characters in all.
		String aluno = AppSession.getInstance().getLogin().getAlunos().get(AppSession.getInstance().getSelectedStudentIndex()).getNome();
		if(aluno.length() > 25)
		{
			aluno = aluno.substring(0, 22) + "...";
		}

		String texto = activity.getString(R.string.menu_Hello) + " " + nomeAluno;
		// The test uses the untrimmed, untruncated name, so a student whose name is blank gets
		// only the greeting, with no student part.
		if (!AppSession.getInstance().getLogin().getAlunos().get(AppSession.getInstance().getSelectedStudentIndex()).getNome().trim().equals(""))
		{
			texto = texto + activity.getString(R.string.menu_Aluno) + " " + aluno;
		}

		tv_aluno.setText(texto);

		LinearLayout menuAvisos = (LinearLayout) menuView.findViewById(R.id.menu_avisos);
		LinearLayout menuBoletim = (LinearLayout) menuView.findViewById(R.id.menu_boletim);
		LinearLayout menuCalendario = (LinearLayout) menuView.findViewById(R.id.menu_calendario);
		LinearLayout menuNotas = (LinearLayout) menuView.findViewById(R.id.menu_notas);
		LinearLayout menuOcorrencias = (LinearLayout) menuView.findViewById(R.id.menu_ocorrencias);
		LinearLayout menuEventos = (LinearLayout) menuView.findViewById(R.id.menu_eventos);
		LinearLayout menuFichaFinanceira = (LinearLayout) menuView.findViewById(R.id.menu_fichafinanceira);
		LinearLayout menuArquivos = (LinearLayout) menuView.findViewById(R.id.menu_arquivos);
		LinearLayout menuSobre = (LinearLayout) menuView.findViewById(R.id.menu_sobre);
		LinearLayout menuLogoff = (LinearLayout) menuView.findViewById(R.id.menu_logoff);
		LinearLayout menuFsf = (LinearLayout) menuView.findViewById(R.id.menu_fsf);
		LinearLayout menuEscolherFilho = (LinearLayout) menuView.findViewById(R.id.menu_escolher_filho);
		LinearLayout menu_chat_support = menuView.findViewById(R.id.menu_chat_support);

		menuAvisos.setOnClickListener(this);
		menuBoletim.setOnClickListener(this);
		menuCalendario.setOnClickListener(this);
		menuNotas.setOnClickListener(this);
		menuOcorrencias.setOnClickListener(this);
		menuEventos.setOnClickListener(this);
		menuFichaFinanceira.setOnClickListener(this);
		menuArquivos.setOnClickListener(this);
		menuSobre.setOnClickListener(this);
		menuLogoff.setOnClickListener(this);
		menuFsf.setOnClickListener(this);
		menuEscolherFilho.setOnClickListener(this);
		menu_chat_support.setOnClickListener(this);

		// Becomes true only when the student has the "filhosemfila" resource and the session flag
		// is also set; it is combined with the FSF switch at the end.
		boolean filhosEmFila = false;
		// Reset on every build so the boleto feature stays off unless the selected student lists
		// "boleto"; that code has no menu entry of its own here.
		AppSession.getInstance().setBoletoEnabled(false);
		// Feature entries start hidden so that only codes present in the resource list reveal
		// them. Sobre and logoff are not touched and keep their layout visibility; choose-child
		// and FSF are decided separately below.
		menuAvisos.setVisibility(View.GONE);
		menuBoletim.setVisibility(View.GONE);
		menuCalendario.setVisibility(View.GONE);
		menuNotas.setVisibility(View.GONE);
		menuOcorrencias.setVisibility(View.GONE);
		menuEventos.setVisibility(View.GONE);
		menuFichaFinanceira.setVisibility(View.GONE);
		menuArquivos.setVisibility(View.GONE);
		menu_chat_support.setVisibility(View.GONE);

		// Each code is compared exactly and case-sensitively. Unknown codes are ignored, and
		// duplicates are harmless because they only set VISIBLE again.
		for (String rec : AppSession.getInstance().getLogin().getAlunos().get(AppSession.getInstance().getSelectedStudentIndex()).getRecursos())
		{
			if (rec.equals("avisos"))
			{
				menuAvisos.setVisibility(View.VISIBLE);
			}
			if (rec.equals("boletim"))
			{
				menuBoletim.setVisibility(View.VISIBLE);
			}
			if (rec.equals("calendario"))
			{
				menuCalendario.setVisibility(View.VISIBLE);
			}
			if (rec.equals("notasrecentes"))
			{
				menuNotas.setVisibility(View.VISIBLE);
			}
			if (rec.equals("ocorrencias"))
			{
				menuOcorrencias.setVisibility(View.VISIBLE);
			}
			if (rec.equals("proximoseventos"))
			{
				menuEventos.setVisibility(View.VISIBLE);
			}
			if (rec.equals("fichafinanceira"))
			{
				menuFichaFinanceira.setVisibility(View.VISIBLE);
			}
			if (rec.equals("boleto"))
				AppSession.getInstance().setBoletoEnabled(true);

			if (rec.equals("arquivos"))
				menuArquivos.setVisibility(View.VISIBLE);

			if(rec.equals("faleconosco")){
				menu_chat_support.setVisibility(View.VISIBLE);
			}

			if (rec.equals("filhosemfila"))
				if (AppSession.getInstance().isFilhosEmFila())
					filhosEmFila = true;
		}

		// The choose-child entry appears only when the session has more than one student; with one
		// student it is hidden.
		if (AppSession.getInstance().getStudentCount() > 1)
			menuEscolherFilho.setVisibility(View.VISIBLE);
		else
			menuEscolherFilho.setVisibility(View.GONE);

		// Logo and colours come from theme keys, so each entry's background and title colour
		// follow the loaded theme rather than the layout XML.
		ImageView imgLogo = (ImageView) activity.findViewById(R.id.imageView2);
		ThemeColors.loadImage(activity, imgLogo, "logo_menu.png");

		LinearLayout llLayout = (LinearLayout) activity.findViewById(R.id.bkg_menu);
		llLayout.setBackgroundColor(ThemeColors.getColor(activity, "CorFundoMenu"));

		tv_aluno.setTextColor(ThemeColors.getColor(activity, "CorTextoMenuNomeAluno"));

		ScrollView sv1 = (ScrollView) activity.findViewById(R.id.scrollView1);
		sv1.setBackgroundColor(ThemeColors.getColor(activity, "CorFundoMenu"));

		LinearLayout ll = (LinearLayout) activity.findViewById(R.id.bkg_menu_avisos);
		ll.setBackgroundColor(ThemeColors.getColor(activity, "CorAvisos"));

		TextView tv = (TextView) activity.findViewById(R.id.titulo_avisos);
		tv.setTextColor(ThemeColors.getColor(activity, "CorTextoMenu"));

		ll = (LinearLayout) activity.findViewById(R.id.bkg_boletim);
		ll.setBackgroundColor(ThemeColors.getColor(activity, "CorBoletim"));

		tv = (TextView) activity.findViewById(R.id.titulo_boletim);
		tv.setTextColor(ThemeColors.getColor(activity, "CorTextoMenu"));

		ll = (LinearLayout) activity.findViewById(R.id.bkg_calendario);
		ll.setBackgroundColor(ThemeColors.getColor(activity, "CorCalendario"));

		tv = (TextView) activity.findViewById(R.id.titulo_calendario);
		tv.setTextColor(ThemeColors.getColor(activity, "CorTextoMenu"));

		ll = (LinearLayout) activity.findViewById(R.id.bkg_notas);
		ll.setBackgroundColor(ThemeColors.getColor(activity, "CorNotas"));

		tv = (TextView) activity.findViewById(R.id.titulo_notas);
		tv.setTextColor(ThemeColors.getColor(activity, "CorTextoMenu"));

		ll = (LinearLayout) activity.findViewById(R.id.bkg_ocorrencias);
		ll.setBackgroundColor(ThemeColors.getColor(activity, "CorOcorrencias"));

		tv = (TextView) activity.findViewById(R.id.titulo_ocorrencias);
		tv.setTextColor(ThemeColors.getColor(activity, "CorTextoMenu"));

		ll = (LinearLayout) activity.findViewById(R.id.bkg_eventos);
		ll.setBackgroundColor(ThemeColors.getColor(activity, "CorEventos"));

		tv = (TextView) activity.findViewById(R.id.titulo_eventos);
		tv.setTextColor(ThemeColors.getColor(activity, "CorTextoMenu"));

		ll = (LinearLayout) activity.findViewById(R.id.bkg_ficha_financeira);
		ll.setBackgroundColor(ThemeColors.getColor(activity, "CorFichaFinanceira"));

		tv = (TextView) activity.findViewById(R.id.titulo_fichafinanceira);
		tv.setTextColor(ThemeColors.getColor(activity, "CorTextoMenu"));

		ll = (LinearLayout) activity.findViewById(R.id.bkg_arquivos);
		ll.setBackgroundColor(ThemeColors.getColor(activity, "CorArquivos"));

		tv = (TextView) activity.findViewById(R.id.titulo_arquivos);
		tv.setTextColor(ThemeColors.getColor(activity, "CorTextoMenu"));

		ll = (LinearLayout) activity.findViewById(R.id.bkg_menu_chat_support);
		ll.setBackgroundColor(ThemeColors.getColor(activity, "chatsupportColor"));
		tv = activity.findViewById(R.id.title_chat_support);
		tv.setTextColor(ThemeColors.getColor(activity, "CorTextoMenu"));

		ll = (LinearLayout) activity.findViewById(R.id.bkg_sobre);
		ll.setBackgroundColor(ThemeColors.getColor(activity, "CorSobre"));

		tv = (TextView) activity.findViewById(R.id.titulo_sobre);
		tv.setTextColor(ThemeColors.getColor(activity, "CorTextoMenu"));

		ll = (LinearLayout) activity.findViewById(R.id.bkg_escolher_aluno);
		ll.setBackgroundColor(ThemeColors.getColor(activity, "CorEscolherAluno"));

		tv = (TextView) activity.findViewById(R.id.tituloescolherfilho);
		tv.setTextColor(ThemeColors.getColor(activity, "CorTextoMenu"));

		ll = (LinearLayout) activity.findViewById(R.id.bkg_logoff);
		ll.setBackgroundColor(ThemeColors.getColor(activity, "CorLogoff"));

		tv = (TextView) activity.findViewById(R.id.titulo_logoff);
		tv.setTextColor(ThemeColors.getColor(activity, "CorTextoMenu"));

		ll = (LinearLayout) activity.findViewById(R.id.bkg_fsf);
		ll.setBackgroundColor(ThemeColors.getColor(activity, "CorFSF"));

		tv = (TextView) activity.findViewById(R.id.titulo_fsf);
		// Only the FSF title is null-checked before styling; every other lookup in this method
		// assumes its view exists.
		if (tv != null)
		{
			tv.setTextColor(ThemeColors.getColor(activity, "CorTextoMenu"));
		}

		//Obs seta o mesmo layout que acessa como selecionado
		if (activity instanceof com.solranor.sophiaPadrao.Avisos)
		{
			// Only the first matching screen type is highlighted: its title gets full alpha and
			// its background becomes the "_on" drawable. The logoff, choose-child and FSF entries
			// are never highlighted.
			View vi = menuAvisos.findViewById(R.id.titulo_avisos);
			vi.setAlpha(1);
			menuAvisos.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.menu_avisos_transp_on));
		} else if (activity instanceof com.solranor.sophiaPadrao.Boletim)
		{
			View vi = menuBoletim.findViewById(R.id.titulo_boletim);
			vi.setAlpha(1);
			menuBoletim.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.menu_boletim_transp_on));
		} else if (activity instanceof com.solranor.sophiaPadrao.Calendario)
		{
			View vi = menuCalendario.findViewById(R.id.titulo_calendario);
			vi.setAlpha(1);
			menuCalendario.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.menu_calendario_transp_on));
		} else if (activity instanceof com.solranor.sophiaPadrao.Notas)
		{
			View vi = menuNotas.findViewById(R.id.titulo_notas);
			vi.setAlpha(1);
			menuNotas.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.menu_notas_transp_on));
		} else if (activity instanceof com.solranor.sophiaPadrao.Ocorrencias)
		{
			View vi = menuOcorrencias.findViewById(R.id.titulo_ocorrencias);
			vi.setAlpha(1);
			menuOcorrencias.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.menu_ocorrencias_transp_on));
		} else if (activity instanceof com.solranor.sophiaPadrao.Eventos)
		{
			View vi = menuEventos.findViewById(R.id.titulo_eventos);
			vi.setAlpha(1);
			menuEventos.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.menu_eventos_transp_on));
		} else if (activity instanceof com.solranor.sophiaPadrao.FichaFinanceira)
		{
			View vi = menuFichaFinanceira.findViewById(R.id.titulo_fichafinanceira);
			vi.setAlpha(1);
			menuFichaFinanceira.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.menu_fichafinanceira_transp_on));
		} else if (activity instanceof com.solranor.sophiaPadrao.Arquivos)
		{
			View vi = menuArquivos.findViewById(R.id.titulo_arquivos);
			vi.setAlpha(1);
			menuArquivos.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.menu_arquivo_transp_on));
		}
		else if (activity instanceof GetChatsController)
		{
			View vi = menu_chat_support.findViewById(R.id.title_chat_support);
			vi.setAlpha(1);
			menu_chat_support.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.menu_chat_support_transp_on));
		}
		else if (activity instanceof com.solranor.sophiaPadrao.Sobre)
		{
			View vi = menuSobre.findViewById(R.id.titulo_sobre);
			vi.setAlpha(1);
			menuSobre.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.menu_sobre_transp_on));
		}

		LinearLayout ll_fsf = (LinearLayout) activity.findViewById(R.id.ll_fsf);
		// The FSF row is shown only when the session enables it and the selected student qualified
		// in the loop above; otherwise it is hidden.
		if (AppSession.getInstance().isFsfEnabled() && filhosEmFila)
		{
			ll_fsf.setVisibility(View.VISIBLE);
		}
		else
		{
			ll_fsf.setVisibility(View.GONE);
		}

	}

	// Position applied to the app layout once the slide animation ends
	static class Bounds
	{
		int left;
		int top;
		int right;
		int bottom;

		/**
		 * top is always 0, since the slide only moves the layout horizontally.
		 */
		void setBounds(int left, int right, int bottom)
		{
			this.left = left;
			this.top = 0;
			this.right = right;
			this.bottom = bottom;
		}
	}

	/**
	 * Works from the measured size of the app layout, so it must be called after layout. For a
	 * width of 1000, menuOffset is 760. Opening translates 0 to 760 and stores the bounds (760, 0,
	 * 1760, h). Closing translates 0 to -760 from the current position and stores (0, 0, 1000, h).
	 */
	public void toggle()
	{
		// The menu button is disabled until onAnimationEnd, so a second toggle cannot start
		// mid-slide with menuOpen not yet flipped.
		activity.findViewById(R.id.bt_menu).setEnabled(false);
		final int width = appLayout.getMeasuredWidth();
		final int height = appLayout.getMeasuredHeight();
		final int menuOffset = (int) (appLayout.getMeasuredWidth() * 0.76);
		Animation animation;
		if (!menuOpen)
		{
			animation = new TranslateAnimation(0, menuOffset, 0, 0);
			// The menu is made visible before the slide so it is revealed as the layout moves.
			menuLayout.setVisibility(View.VISIBLE);
			// The layout still sits at 0 here, so the final bounds are the offset plus the
			// measured width.
			bounds.setBounds(menuOffset, width + menuOffset, height);
		} else
		{
			// The closing slide is relative to where the layout already sits after an opening
			// slide, hence a negative offset rather than a move to 0.
			animation = new TranslateAnimation(0, -menuOffset, 0, 0);
			bounds.setBounds(0, width, height);
		}
		animation.setDuration(200);
		animation.setAnimationListener(this);
		// fillAfter keeps the translated picture after the animation ends, until restoreLayout
		// moves the real view. Without it the layout would briefly snap back to its old place.
		animation.setFillAfter(true);
		appLayout.startAnimation(animation);
	}

	/**
	 * Places the layout at its final bounds before clearing the animation, so removing the
	 * translation causes no visible jump.
	 */
	private void restoreLayout()
	{
		appLayout.layout(bounds.left, bounds.top, bounds.right, bounds.bottom);
		appLayout.clearAnimation();
	}

	@Override
	public void onAnimationEnd(Animation animation)
	{
		activity.findViewById(R.id.bt_menu).setEnabled(true);
		// Tests the old value: after a closing slide (menuOpen still true) the menu is hidden,
		// then the flag flips.
		if (menuOpen)
		{
			menuLayout.setVisibility(View.GONE);
		}
		menuOpen = !menuOpen;
		restoreLayout();
		// Navigation waits for the slide to finish. The current screen is finished so going back
		// does not return to it, and a fade replaces the default transition.
		if (pendingNavigation)
		{
			activity.startActivity(pendingIntent);
			activity.finish();
			activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation)
	{
	}

	@Override
	public void onAnimationStart(Animation animation)
	{
	}

	/**
	 * Each entry except FSF only records a target, then falls through to set pendingNavigation and
	 * slide. The screen change then happens in onAnimationEnd, not here.
	 */
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.menu_avisos:
				pendingIntent = new Intent(activity, Avisos.class);
				break;
			case R.id.menu_boletim:
				pendingIntent = new Intent(activity, Boletim.class);
				break;
			case R.id.menu_calendario:
				pendingIntent = new Intent(activity, Calendario.class);
				break;
			case R.id.menu_notas:
				pendingIntent = new Intent(activity, Notas.class);
				break;
			case R.id.menu_ocorrencias:
				pendingIntent = new Intent(activity, Ocorrencias.class);
				break;
			case R.id.menu_eventos:
				pendingIntent = new Intent(activity, Eventos.class);
				break;
			case R.id.menu_fichafinanceira:
				pendingIntent = new Intent(activity, FichaFinanceira.class);
				break;
			case R.id.menu_arquivos:
				pendingIntent = new Intent(activity, Arquivos.class);
				break;
			// Choosing another student goes back to the Login screen.
			case R.id.menu_escolher_filho:
				pendingIntent = new Intent(activity, Login.class);
				break;
			case R.id.menu_chat_support:
				pendingIntent = new Intent(activity, GetChatsController.class);
				break;
			case R.id.menu_sobre:
				pendingIntent = new Intent(activity, Sobre.class);
				break;
			case R.id.menu_logoff:
				// The local session is torn down first: the logoff flag is set, the token is
				// cleared, the cache is cleared and the saved token is blanked. The validation
				// token on the login object is left in place, which logoff below still reads.
				AppSession.getInstance().setLoggingOff(true);
				AppSession.getInstance().setToken("");
				FileCache fc = new FileCache();
				fc.clear("", AppConfig.getCachePath(), activity);
				SharedPreferences.Editor editor = activity.getSharedPreferences("tokenSophiaPrefs", Context.MODE_PRIVATE).edit();
				editor.putString("token", "");
				editor.apply();
				pendingIntent = new Intent(activity, Login.class);
				// The request is only started here; the slide and navigation to Login go ahead
				// without waiting for its reply.
				logoff();
				break;
			case R.id.menu_fsf:
				// The school code defaults to an empty string if it was never stored.
				SharedPreferences dados = activity.getSharedPreferences("tokenSophiaPrefs", Context.MODE_PRIVATE);
				String codigoEscola = dados.getString("codigoEscola", "");
				try
				{
					String token = AppSession.getInstance().getLogin().getTokenValidacao();
					// Opens a URI in the app's own scheme carrying the school code and validation
					// token. If starting it throws, for example when no app handles the scheme,
					// the catch opens the download URL with the school code as a query parameter.
					Uri uri = Uri.parse(activity.getString(R.string.urlScheme) + "://1/" + codigoEscola + "/" + token);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					activity.startActivity(intent);
				} catch (Exception e)
				{
					Log.v(AppConfig.getLogTag(), " Error openning " + e.toString());
					Uri uri = Uri.parse(activity.getString(R.string.url_FSFMiddlewareDownload) + "?codEscola=" + codigoEscola);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					activity.startActivity(intent);
				}
				// Returns without sliding or navigating, so this screen stays open behind the
				// other app.
				return;

		}
		pendingNavigation = true;
		toggle();
	}

	/**
	 * Clears the session token and posts the validation token as a single form field. Names and
	 * values are parallel lists matched by index.
	 */
	private void logoff()
	{
		AppSession.getInstance().setSessionToken("");
		ArrayList<String> fieldsName = new ArrayList<>();
		ArrayList<String> fieldsValue = new ArrayList<>();

		fieldsName.add("tokenValidacao");
		fieldsValue.add(AppSession.getInstance().getLogin().getTokenValidacao());

		String uri = AppSession.getInstance().getBaseUrl() + activity.getString(R.string.url_logoff);

		Log.v(AppConfig.getLogTag(), "Doing Logoff");
		ApiRequest request = new ApiRequest(activity);
		request.setCallback(new ApiRequest.ApiCallback()
		{
			@Override
			public void onStart()
			{
			}

			@Override
			public void onSuccess(String responseBody)
			{
				Log.v(AppConfig.getLogTag(), "Do LogOff = " + responseBody);
				// Only a body containing an ExceptionDetail key is treated as a server error and
				// shown in a dialog, while the screen is still open: once the slide has finished it,
				// its window is gone. Any other body is ignored apart from the log.
				if (responseBody.contains("\"ExceptionDetail\":") && !activity.isFinishing())
				{
					String s = ErrorMessageParser.parse(responseBody, activity);

					AlertDialog.Builder builder = new AlertDialog.Builder(activity);
					builder.setMessage(s).setNegativeButton(activity.getString(R.string.bt_ok), new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
						}
					}).show();

				}

			}

			@Override
			public void onError(int statusCode, VolleyError error)
			{
				Log.v(AppConfig.getLogTag(), error.getMessage() + " ");
				Log.v(AppConfig.getLogTag(), "Do LogOff = Connection Error ");
			}
		});
		request.execute(uri, fieldsValue, fieldsName, true);
	}

	/**
	 * True only after an opening slide has finished, and false again once a closing slide ends,
	 * not when it starts.
	 */
	public boolean isMenuOpen()
	{
		return menuOpen;
	}
}
