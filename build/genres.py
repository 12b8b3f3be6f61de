#!/usr/bin/env python3
"""Generates the resources the code names but src/main/res lacks. Run from the repo root.
Layouts get just the views their screens look up; values get plain defaults."""
import re, os, glob, sys
from collections import OrderedDict
ROOT='.'
EXCLUDE=set(l.strip() for l in open('/work/gen/exclude.txt') if l.strip()) if os.path.exists('/work/gen/exclude.txt') else set()
files=[f for f in glob.glob('src/main/java/**/*.java',recursive=True)+glob.glob('stubs/src/**/*.java',recursive=True)
       if '/app/res/' not in f and f not in EXCLUDE]
NUM={ # numeric ids written in the code: value -> (type, name)
0x7f0b00a2:('layout','dialog_notice'),0x7f0b0064:('layout','item_language'),0x7f0b005c:('layout','item_advance_make'),
0x7f0b0061:('layout','item_customer'),0x7f0b005d:('layout','item_agent'),0x7f0b0060:('layout','item_license_record'),
0x7f0b005e:('layout','item_device'),0x7f0b0066:('layout','item_pressure'),0x7f0b0030:('layout','activity_report'),
0x7f0b002c:('layout','activity_log_off'),0x7f0b001f:('layout','activity_advanced_make'),0x7f0b003d:('layout','activity_a_zoom'),
0x7f0b0023:('layout','activity_camera'),0x7f0b00a3:('layout','item_setting_bar'),0x7f0b00c4:('layout','view_device_info'),
0x7f0b0065:('layout','item_commodity'),0x7f0b0062:('layout','item_film_section'),0x7f0b005f:('layout','item_film_gallery'),
0x7f0802be:('id','tv_language_name'),0x7f080267:('id','tv_advance_make'),0x7f08010f:('id','iv_advance_make'),
0x7f080299:('id','tv_customer_email'),0x7f08029a:('id','tv_customer_create_time'),0x7f080306:('id','tv_customer_remark'),
0x7f080165:('id','ll_customer_detail'),0x7f08029c:('id','tv_customer_mojie_id'),0x7f08017d:('id','lv_customer_devices'),
0x7f08014f:('id','ll_customer_devices'),0x7f080280:('id','tv_customer_action'),0x7f080268:('id','tv_agent_name'),
0x7f0802bc:('id','tv_record_license'),0x7f0802bd:('id','tv_record_total'),0x7f0802bb:('id','tv_record_add_time'),
0x7f080311:('id','tv_device_sn'),0x7f080281:('id','tv_device_create_time'),0x7f080344:('id','tv_device_valid_time'),
0x7f080295:('id','tv_device_copy'),0x7f0802c4:('id','tv_pressure_name'),0x7f08038b:('id','tv_device_info_title'),
0x7f08038a:('id','tv_device_info_content'),0x7f0802fd:('id','tv_commodity_name'),0x7f080123:('id','iv_commodity_banner'),
0x7f08008c:('id','colorfilm_view'),0x7f080114:('id','iv_film_gallery'),
0x7f05002d:('color','language_selected'),0x7f050022:('color','language_normal'),0x7f0500eb:('color','advance_make_selected'),
0x7f0500ee:('color','advance_make_normal'),0x7f050023:('color','pressure_selected'),0x7f050024:('color','pressure_normal'),
0x7f050026:('color','send_code_disabled'),0x7f0500fa:('color','send_code_enabled'),
0x7f070072:('drawable','report_submit_disabled_bg'),0x7f07006a:('drawable','report_submit_bg'),
0x7f070073:('drawable','send_code_disabled_bg'),0x7f070068:('drawable','send_code_bg'),0x7f07008a:('drawable','making_dialog_bg'),
0x7f0d0063:('mipmap','report_sample'),0x7f0d0065:('mipmap','report_notice_pad'),0x7f0d005a:('mipmap','network_check_banner'),
0x7f0d001f:('mipmap','input_error'),0x7f0d001e:('mipmap','input_success'),0x7f0d0050:('mipmap','password_error'),
0x7f0d0011:('mipmap','print_failed'),0x7f0d0012:('mipmap','print_finished'),0x7f0d0010:('mipmap','print_making'),
0x7f0d0009:('mipmap','camera_guide'),0x7f0d0017:('mipmap','flash_on'),0x7f0d0016:('mipmap','flash_off'),
0x7f1100c9:('style','loading_dialog_theme'),
}
def existing():
    have={}
    for f in glob.glob('src/main/res/values*/*.xml'):
        if f.endswith('public.xml') or '/gen_' in f: continue
        for m in re.finditer(r'<(string|color|dimen|style|item|attr|declare-styleable|array|string-array|integer|bool)\b[^>]*\bname="([\w.]+)"(?:[^>]*\btype="(\w+)")?',open(f).read()):
            t=m.group(1); n=m.group(2)
            if t=='item': t=m.group(3) or 'item'
            if t in('string-array',): t='array'
            have.setdefault(t,set()).add(n)
    for d in glob.glob('src/main/res/*'):
        base=os.path.basename(d).split('-')[0]
        if base=='values': continue
        for f in glob.glob(d+'/*'):
            have.setdefault(base,set()).add(os.path.splitext(os.path.basename(f))[0].split('.')[0])
    for f in glob.glob('src/main/res/layout/*.xml'):
        if '/gen_' in f: continue
        for m in re.finditer(r'@\+id/(\w+)',open(f).read()): have.setdefault('id',set()).add(m.group(1))
    return have
refs={}   # type -> set(names)
numrefs=set()
src={f:open(f,encoding='utf-8').read() for f in files}
for f,s in src.items():
    for m in re.finditer(r'\bR\.(\w+)\.(?!class\b)(\w+)',s):
        refs.setdefault(m.group(1),set()).add(m.group(2))
    for m in re.finditer(r'\b(213\d{7})\b',s):
        v=int(m.group(1))
        if v in NUM: numrefs.add(v)
for v in numrefs:
    t,n=NUM[v]; refs.setdefault(t,set()).add(n)
# numeric literal replaced by name for layout analysis
def norm(s):
    return re.sub(r'\b(213\d{7})\b',lambda m: ('R.%s.%s'%NUM[int(m.group(1))]) if int(m.group(1)) in NUM else m.group(1),s)
# layout -> ordered ids with types
W={'TextView','EditText','Button','ImageView','ImageButton','LinearLayout','RelativeLayout','FrameLayout','ListView','GridView',
   'ScrollView','HorizontalScrollView','ProgressBar','CheckBox','RadioButton','RadioGroup','Switch','SeekBar','WebView','TextSwitcher',
   'View','ViewGroup','Spinner','ToggleButton','VideoView','SurfaceView','TableLayout'}
def fqn(t,s):
    t=t.strip()
    if t in W: return t
    m=re.search(r'^import\s+([\w.]+\.%s);'%re.escape(t),s,re.M)
    if m: return m.group(1)
    if '.' in t: return t
    pk=re.search(r'^package\s+([\w.]+);',s,re.M)
    if pk and os.path.exists('src/main/java/'+pk.group(1).replace('.','/')+'/'+t+'.java'): return pk.group(1)+'.'+t
    return 'TextView'
layouts=OrderedDict()
for f,s0 in src.items():
    s=norm(s0)
    lays=[]
    for m in re.finditer(r'R\.layout\.(\w+)',s):
        if m.group(1) not in lays: lays.append(m.group(1))
    if not lays: continue
    ids=OrderedDict()
    for m in re.finditer(r'R\.id\.(\w+)',s):
        n=m.group(1)
        if n in ids and ids[n]!='TextView': continue
        t=None
        # cast
        pre=s[max(0,m.start()-160):m.start()]
        c=re.search(r'\(\s*([A-Z][\w.]*)\s*\)\s*[\w.()\s]*?(?:findViewById|getView)\(\s*$',pre)
        if c: t=c.group(1)
        else:
            v=re.search(r'([\w.]+)\s*=\s*[\w.()\s]*?(?:findViewById|getView)\(\s*$',pre)
            if v:
                var=v.group(1).split('.')[-1]
                d=re.search(r'\b([A-Z][\w.]*(?:<[^>]*>)?)\s+%s\s*[;=,)]'%re.escape(var),s)
                if d: t=re.sub(r'<.*>','',d.group(1))
            else:
                g=re.search(r'\b([A-Z][\w.]*)\s+\w+\s*=\s*[\w.()\s]*?(?:findViewById|getView)\(\s*$',pre)
                if g: t=g.group(1)
        ids[n]=fqn(t,s0) if t else ids.get(n,'TextView')
    for i,L in enumerate(lays):
        d=layouts.setdefault(L,OrderedDict())
        if i==0 or len(lays)==1:
            for k,v in ids.items():
                if k not in d or d[k]=='TextView': d[k]=v
OVR={'bottom_nav_menu_badge':['message_badge'],'item_textview':['tv_name']}
for L,keep in OVR.items():
    if L in layouts:
        for lay in layouts:
            if lay!=L:
                for k in keep: layouts[lay].pop(k,None)
        layouts[L]=OrderedDict((k,'TextView') for k in keep)
have=existing()
os.makedirs('src/main/res/layout',exist_ok=True)
BIG={'androidx.viewpager.widget.ViewPager','ListView','androidx.recyclerview.widget.RecyclerView','WebView','com.github.lzyzsd.jsbridge.BridgeWebView',
     'com.scwang.smartrefresh.layout.SmartRefreshLayout','com.welritec.mojie.view.MyListView','GridView'}
LISTS={'ListView','androidx.recyclerview.widget.RecyclerView','com.welritec.mojie.view.MyListView','GridView','LinearLayout','ScrollView'}
menu_ids=[]
made=[]
for L,ids in layouts.items():
    if L in have.get('layout',set()) and not os.path.exists('src/main/res/layout/gen_marker_'+L): continue
    out=['<?xml version="1.0" encoding="utf-8"?>',
         '<!-- Just the views its screen looks up. -->',
         '<LinearLayout xmlns:android="http://schemas.android.com/apk/res/android"',
         '    xmlns:app="http://schemas.android.com/apk/res-auto"',
         '    android:layout_width="match_parent" android:layout_height="match_parent"',
         '    android:orientation="vertical">']
    items=[(k,v) for k,v in ids.items() if not k.startswith('menu_')]
    menu_ids+= [k for k in ids if k.startswith('menu_')]
    nested=None
    for idx,(k,v) in enumerate(items):
        if nested==k: continue
        big=v in BIG
        h='0dp" android:layout_weight="1' if big else 'wrap_content'
        attrs=''
        if v in('TextView','Button','EditText') or v.endswith(('TextView','Button')):
            attrs=' android:padding="8dp"'
        if v=='ImageView' or v.endswith('ImageView') or v=='ImageButton':
            attrs=' android:minWidth="24dp" android:minHeight="24dp"'
        if v.endswith('BottomNavigationViewEx'):
            attrs=' app:menu="@menu/main_bottom_menu"'
        if v.endswith('FloatingActionButton'):
            out.append('    <%s android:id="@+id/%s" android:layout_width="wrap_content" android:layout_height="wrap_content" android:layout_gravity="center_horizontal"/>'%(v,k)); continue
        if v=='com.scwang.smartrefresh.layout.SmartRefreshLayout':
            child=next(((k2,v2) for k2,v2 in items[idx+1:] if v2 in LISTS and v2!='LinearLayout'),None) or next(((k2,v2) for k2,v2 in items[idx+1:] if v2 in LISTS),None)
            out.append('    <%s android:id="@+id/%s" android:layout_width="match_parent" android:layout_height="0dp" android:layout_weight="1">'%(v,k))
            if child:
                out.append('        <%s android:id="@+id/%s" android:layout_width="match_parent" android:layout_height="match_parent" android:orientation="vertical"/>'%child)
                nested=child[0]
            out.append('    </%s>'%v); continue
        out.append('    <%s android:id="@+id/%s" android:layout_width="match_parent" android:layout_height="%s"%s/>'%(v,k,h,attrs))
    out.append('</LinearLayout>')
    open('src/main/res/layout/%s.xml'%L,'w').write('\n'.join(out)+'\n'); made.append(L)
print('layouts',len(made))
have=existing()
def human(k):
    k=re.sub(r'^(btn|tv|txt|text|title|str)_','',k)
    w=k.replace('_',' ').strip()
    return (w[:1].upper()+w[1:]) if w else k
# string keys: R.string + getLanguage("...") literals
keys=set(refs.get('string',set()))
for s in src.values():
    for m in re.finditer(r'getLanguage(?:ByField)?\(\s*"(\w+)"\s*\)',s): keys.add(m.group(1))
    for m in re.finditer(r'getLocalLanguage\(\s*"(\w+)"\s*\)',s): keys.add(m.group(1))
vals=[]
def esc(t): return t.replace('&','&amp;').replace('<','&lt;').replace("'","\\'")
for k in sorted(keys-have.get('string',set())): vals.append('    <string name="%s">%s</string>'%(k,esc(human(k))))
for k in sorted(refs.get('color',set())-have.get('color',set())):
    c={'white':'#FFFFFF','black':'#000000','red':'#E53935','font_red':'#E53935','transparent':'#00000000','blue':'#1E88E5','blue1':'#1565C0',
       'color_blue':'#1E88E5','color_yellow':'#FFC107','yellow_clicked':'#FFA000','color_main':'#1E88E5','colorAccent':'#FF4081',
       'black_overlay':'#66000000','gray_ac':'#ACACAC','text_color_white':'#FFFFFF','text_color_black':'#333333','c333333':'#333333',
       'c57AE6A':'#57AE6A','black1':'#222222','black_41':'#414141','color_800':'#424242','title_clicked':'#1565C0','btn':'#1E88E5',
       'language_selected':'#1E88E5','language_normal':'#333333','advance_make_selected':'#1E88E5','advance_make_normal':'#333333',
       'pressure_selected':'#1E88E5','pressure_normal':'#333333','send_code_disabled':'#9E9E9E','send_code_enabled':'#FFFFFF'}.get(k,'#333333')
    vals.append('    <color name="%s">%s</color>'%(k,c))
for k in sorted(refs.get('dimen',set())-have.get('dimen',set())): vals.append('    <dimen name="%s">16dp</dimen>'%k)
numids=set(n for v,(t,n) in NUM.items() if t=='id' and v in numrefs)
for k in sorted((refs.get('id',set())-have.get('id',set()))|numids): vals.append('    <item type="id" name="%s"/>'%k)
for k in sorted(refs.get('style',set())-have.get('style',set())):
    parent='Theme.AppCompat.Light.Dialog' if any(x in k.lower() for x in ('dialog','loading')) else 'TextAppearance.AppCompat.Small'
    vals.append('    <style name="%s" parent="%s"/>'%(k,parent))
open('src/main/res/values/gen_values.xml','w').write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n'+'\n'.join(vals)+'\n</resources>\n')
# drawables: a solid shape each
os.makedirs('src/main/res/drawable',exist_ok=True)
for k in sorted(refs.get('drawable',set())-have.get('drawable',set())):
    col='#9E9E9E' if 'disabled' in k else '#1E88E5'
    open('src/main/res/drawable/%s.xml'%k,'w').write('<?xml version="1.0" encoding="utf-8"?>\n<shape xmlns:android="http://schemas.android.com/apk/res/android" android:shape="rectangle">\n    <corners android:radius="4dp"/>\n    <solid android:color="%s"/>\n    <size android:width="48dp" android:height="48dp"/>\n</shape>\n'%col)
print('refs', {k:len(v) for k,v in refs.items()})
print('menu ids',sorted(set(menu_ids)))
print('mipmap missing',sorted(refs.get('mipmap',set())-have.get('mipmap',set())))
print('other types missing',{t:sorted(refs[t]-have.get(t,set())) for t in refs if t not in('string','color','dimen','id','style','drawable','layout','mipmap')})
# public.xml
pub=['<?xml version="1.0" encoding="utf-8"?>','<!-- Numeric resource ids written in the code keep their values. -->','<resources>']
for v,(t,n) in sorted(NUM.items(),key=lambda x:x[0]):
    if v in numrefs: pub.append('    <public type="%s" name="%s" id="0x%08x"/>'%(t,n,v))
pub.append('</resources>')
open('src/main/res/values/public.xml','w').write('\n'.join(pub)+'\n')
